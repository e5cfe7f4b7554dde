/*
 * Supplies one app-wide PlaybackPolicy built from fixed values. Because it is a singleton,
 * changing an argument here changes the policy that every injected consumer sees.
 */
package com.jalvirix.rumian.capability.playback.di

import com.jalvirix.rumian.capability.playback.policy.PlaybackPolicy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PlayerProvideModule {
    @Provides
    @Singleton
    fun providePlaybackPolicy(): PlaybackPolicy = PlaybackPolicy(
        stopWhiteNoiseWhenPlayContent = true,
        duckBackgroundWhenPlayContent = true,
        duckVolumeFactor = 0.4f,
        maxWhiteNoiseCount = 3
    )
}
