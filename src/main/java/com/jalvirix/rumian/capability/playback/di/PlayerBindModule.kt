/*
 * Maps each playback interface to its implementation in the application-wide Hilt component, so
 * code that asks for an interface receives the matching Impl class. These bindings only alias
 * types: Dagger builds each Impl through its own injectable constructor, and the @Singleton scope
 * keeps one shared instance per interface for the app's lifetime.
 */
package com.jalvirix.rumian.capability.playback.di

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncherImpl
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncherImpl
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManagerImpl
import com.jalvirix.rumian.capability.playback.manager.PlaybackCoordinator
import com.jalvirix.rumian.capability.playback.manager.PlaybackCoordinatorImpl
import com.jalvirix.rumian.capability.playback.service.NotificationArtworkLoader
import com.jalvirix.rumian.capability.playback.service.NotificationArtworkLoaderImpl
import com.jalvirix.rumian.capability.playback.service.NotificationRenderer
import com.jalvirix.rumian.capability.playback.service.NotificationRendererImpl
import com.jalvirix.rumian.capability.playback.service.PlaybackForegroundController
import com.jalvirix.rumian.capability.playback.service.PlaybackForegroundControllerImpl
import com.jalvirix.rumian.capability.playback.session.PlaybackNavigator
import com.jalvirix.rumian.capability.playback.session.PlaybackNavigatorImpl
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionControllerImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class PlayerBindModule {

    @Binds
    @Singleton
    abstract fun bindPlaybackSessionController(
        impl: PlaybackSessionControllerImpl
    ): PlaybackSessionController

    @Binds
    @Singleton
    abstract fun bindPlaybackNavigator(
        impl: PlaybackNavigatorImpl
    ): PlaybackNavigator

    /**
     * Each Impl parameter type must be constructible by Dagger, or the graph fails to compile with
     * a missing-binding error.
     */
    @Binds
    @Singleton
    abstract fun bindPlaybackCoordinator(
        impl: PlaybackCoordinatorImpl
    ): PlaybackCoordinator

    @Binds
    @Singleton
    abstract fun bindAudioPlaybackManager(
        impl: AudioPlaybackManagerImpl
    ): AudioPlaybackManager

    @Binds
    @Singleton
    abstract fun bindPlaybackForegroundController(
        impl: PlaybackForegroundControllerImpl
    ): PlaybackForegroundController

    @Binds
    @Singleton
    abstract fun bindNotificationArtworkLoader(
        impl: NotificationArtworkLoaderImpl
    ): NotificationArtworkLoader

    @Binds
    @Singleton
    abstract fun bindNotificationRenderer(
        impl: NotificationRendererImpl
    ): NotificationRenderer

    @Binds
    @Singleton
    abstract fun bindContentPlaybackLauncher(
        impl: ContentPlaybackLauncherImpl
    ): ContentPlaybackLauncher

    @Binds
    @Singleton
    abstract fun bindMixPlaybackLauncher(
        impl: MixPlaybackLauncherImpl
    ): MixPlaybackLauncher
}
