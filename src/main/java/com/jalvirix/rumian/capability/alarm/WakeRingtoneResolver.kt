/*
 * Turns a stored ringtone code into a canonical code and then a playable Uri, and supplies the
 * alarm audio attributes used for playback; resolveUri normalizes first, so null, blank or unknown
 * codes get the default.
 */
package com.jalvirix.rumian.capability.alarm

import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import com.jalvirix.rumian.R

object WakeRingtoneResolver {
    // "dopamine" and "butterfly" map to the piano ringtone.
    fun normalize(code: String?): String = when (code.orEmpty().trim().lowercase()) {
        SYSTEM_ALARM_RINGTONE -> SYSTEM_ALARM_RINGTONE
        PIANO_RINGTONE, "dopamine", "butterfly" -> PIANO_RINGTONE
        else -> DEFAULT_WAKE_RINGTONE
    }

    fun resolveUri(context: Context, code: String?): Uri? = when (normalize(code)) {
        // Points at the raw resource bundled in this app's own package.
        PIANO_RINGTONE -> Uri.parse("android.resource://${context.packageName}/${R.raw.piano_alarm}")
        // Falls back to the notification default when no alarm default exists; if both are null,
        // no Uri is returned and the preview does not play.
        SYSTEM_ALARM_RINGTONE -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }

    fun audioAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()
}
