/*
 * Stores up to three white-noise tracks as a JSON array string and reads that string back as
 * SleepMixTrackSnapshot values. encode and decode keep the same rules: at most three entries,
 * positive and unique sound ids, volume percent in 0–100 and speed in 0.5–1.5. decode clamps stray
 * values and skips bad entries rather than failing, so any stored text gives a list.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

object SleepMixTrackSnapshotCodec {
  private const val MAX_TRACKS = 3

  fun encode(tracks: List<WhiteNoiseTrack>): String? {
    // Background tracks and non-positive ids are dropped, and duplicates keep their first
    // occurrence, before the three-track cap is applied.
    val items = tracks
      .asSequence()
      .filter { !it.isBackground && it.soundId > 0L }
      .distinctBy { it.soundId }
      .take(MAX_TRACKS)
      .toList()
    if (items.isEmpty()) return null

    // Track volume is stored as a fraction, so 0.456 is written as 46 and values above 1 are
    // written as 100.
    val payload = JSONArray()
    items.forEach { track ->
      payload.put(
        JSONObject()
          .put("soundId", track.soundId)
          .put("volumePercent", (track.volume * 100f).roundToInt().coerceIn(0, 100))
          .put("speed", track.speed.coerceIn(0.5f, 1.5f))
          .put("isPlaying", track.isPlaying),
      )
    }
    return payload.toString()
  }

  fun decode(raw: String?): List<SleepMixTrackSnapshot> {
    // Null, empty or whitespace-only input gives an empty list.
    val text = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return emptyList()
    // JSONArray throws on malformed text, and getOrNull turns that into an empty list.
    return runCatching {
      val array = JSONArray(text)
      buildList<SleepMixTrackSnapshot> {
        // Only the first three array slots are read, so a skipped slot is not replaced by a later
        // entry; a duplicate in slot two leaves two results.
        for (index in 0 until minOf(array.length(), MAX_TRACKS)) {
          val item = array.optJSONObject(index) ?: continue
          val soundId = item.optLong("soundId", 0L)
          // any() checks the snapshots already added to this list.
          if (soundId <= 0L || any { it.soundId == soundId }) continue
          // Missing fields default to volume 100, speed 1.0 and playing true.
          add(
            SleepMixTrackSnapshot(
              soundId = soundId,
              volumePercent = item.optInt("volumePercent", 100).coerceIn(0, 100),
              speed = item.optDouble("speed", 1.0).toFloat().coerceIn(0.5f, 1.5f),
              isPlaying = item.optBoolean("isPlaying", true),
            ),
          )
        }
      }
    }.getOrNull().orEmpty()
  }
}
