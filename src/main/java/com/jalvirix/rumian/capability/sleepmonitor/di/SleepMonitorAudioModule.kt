/*
 * Binds the sleep sound classifier abstraction to its YAMNet-based implementation in the Dagger
 * graph.
 */
package com.jalvirix.rumian.capability.sleepmonitor.di

import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepSoundClassifier
import com.jalvirix.rumian.capability.sleepmonitor.audio.YamnetSleepSoundClassifier
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * 声音能力里涉及模型加载和抽象绑定的部分单独拆出，避免和前台服务控制混在一起。
 */
@Module
abstract class SleepMonitorAudioModule {
    /**
     * The singleton scope means every injection point shares one classifier instance.
     */
    @Binds
    @Singleton
    abstract fun bindSleepSoundClassifier(
        impl: YamnetSleepSoundClassifier,
    ): SleepSoundClassifier
}
