/*
 * Maps the sleep monitor's service controller and motion sampler interfaces to their
 * implementation classes, each scoped as a singleton.
 */
package com.jalvirix.rumian.capability.sleepmonitor.di

import com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSampler
import com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSamplerImpl
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceControllerImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * 服务控制和运动采样绑定单独拆出，让前台服务相关装配职责更清楚。
 */
@Module
abstract class SleepMonitorBindModule {
    /**
     * Anyone asking for the controller interface gets the shared implementation instance.
     */
    @Binds
    @Singleton
    abstract fun bindSleepMonitorServiceController(
        impl: SleepMonitorServiceControllerImpl,
    ): SleepMonitorServiceController

    /**
     * One sampler instance is handed to every injection point.
     */
    @Binds
    @Singleton
    abstract fun bindMotionSampler(
        impl: MotionSamplerImpl,
    ): MotionSampler
}
