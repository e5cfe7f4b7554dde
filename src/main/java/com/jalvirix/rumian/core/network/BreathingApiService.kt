/*
 * Retrofit endpoints for breathing practice: pattern sync, background audio lookup by code and
 * style, and reporting a finished session. Every call returns the ApiResponse envelope.
 */
package com.jalvirix.rumian.core.network

import com.jalvirix.rumian.core.network.dto.BreathingBackgroundAudioPlayDto
import com.jalvirix.rumian.core.network.dto.BreathingPatternSyncDto
import com.jalvirix.rumian.core.network.dto.BreathingSessionCompleteBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BreathingApiService {

    /**
     * A null clientVersion leaves the parameter out of the query string.
     */
    @GET("api/app/breathingPattern/sync")
    suspend fun syncBreathingPatterns(
        @Query("clientVersion") clientVersion: Long? = null
    ): ApiResponse<BreathingPatternSyncDto>

    /**
     * 背景环境音播放地址。
     */
    @GET("api/app/breathingPattern/play/{code}")
    suspend fun getBreathingBackgroundAudio(
        @Path("code") code: String,
        @Query("style") style: String
    ): ApiResponse<BreathingBackgroundAudioPlayDto>

    /** 呼吸练习结束后上报。 */
    @POST("api/app/breathingPattern/complete")
    suspend fun reportBreathingSessionComplete(
        @Body request: BreathingSessionCompleteBody
    ): ApiResponse<Any?>
}
