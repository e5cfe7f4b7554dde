/*
 * Provides the sleep monitor notification factory, built from the application context.
 */
package com.jalvirix.rumian.capability.sleepmonitor.di

import android.content.Context
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorNotificationFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * 真正跟 Android 框架对象强相关的构造放在这里，避免和声音能力凑到同一个模块里。
 */
@Module
object SleepMonitorProvideModule {
    /**
     * The singleton scope keeps one factory for the whole component.
     */
    @Provides
    @Singleton
    fun provideSleepMonitorNotificationFactory(
        @ApplicationContext context: Context,
    ): SleepMonitorNotificationFactory {
        // It uses the application context, so the factory holds no activity reference.
        return SleepMonitorNotificationFactory(context)
    }
}
