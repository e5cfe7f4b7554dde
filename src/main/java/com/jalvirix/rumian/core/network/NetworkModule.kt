/*
 * Builds the app's single networking stack for Hilt, as a chain of singletons: one OkHttpClient
 * feeds one Retrofit, which creates both API service interfaces. Because both services share that
 * client, they share its timeouts, disk cache and authentication interceptor.
 */
package com.jalvirix.rumian.core.network

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Connects time out after 5 seconds and reads or writes after 8. Responses are cached under
     * the app's cache directory, and authInterceptor is registered before whatever
     * addBuildTypeNetworkLogging adds.
     */
    @Provides
    @Singleton
    fun provideOkHttp(
        authInterceptor: AuthInterceptor,
        @ApplicationContext context: Context
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5L, TimeUnit.SECONDS)
        .readTimeout(8L, TimeUnit.SECONDS)
        .writeTimeout(8L, TimeUnit.SECONDS)
        .cache(
            Cache(
                directory = File(context.cacheDir, "http_cache"),
                // 32 MiB
                maxSize = 33554432L
            )
        )
        .addInterceptor(authInterceptor)
        .addBuildTypeNetworkLogging()
        .build()

    /**
     * Takes the shared singleton client, so every call inherits its cache and interceptors, and
     * uses Gson to convert request and response bodies.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(NetworkConstants.BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Both services come from the same Retrofit instance, so they share one base URL and one
     * converter.
     */
    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    @Provides
    @Singleton
    fun provideBreathingApi(retrofit: Retrofit): BreathingApiService = retrofit.create(BreathingApiService::class.java)
}
