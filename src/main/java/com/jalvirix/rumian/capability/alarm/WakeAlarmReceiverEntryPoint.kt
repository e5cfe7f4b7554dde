/*
 * Exposes singleton objects from the Hilt application component to WakeAlarmReceiver, which the
 * system creates and Hilt does not inject. The receiver looks it up with
 * EntryPointAccessors.fromApplication on the application context.
 */
package com.jalvirix.rumian.capability.alarm

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface WakeAlarmReceiverEntryPoint {
    fun audioPlaybackManager(): AudioPlaybackManager
    fun sleepSessionManager(): SleepSessionManager
    fun sleepMonitorFeatureSettingsRepository(): SleepMonitorFeatureSettingsRepository
}
