// SimpleBasePlayer.State and MediaItemData are protected nested classes of Media3; this mapper builds
// them for the session players from outside a subclass, which the JVM allows (public class files).
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_FUNCTION_RETURN_TYPE")

package com.jalvirix.rumian.capability.playback.session

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.ui.icon.AppIcons
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Converts a PlaybackUiState into a Media3 SimpleBasePlayer.State that describes the current mix
 * for the session players, with at most one media item. mapMixState first picks the available
 * commands and then builds the media item from a media id, title, subtitle, album and artwork,
 * each resolved by its own helper. Playback state, play-when-ready and position are then set. When
 * no media id can be built, the state has no playlist and reports IDLE. The lazy fallback artwork
 * URI is the only state the mapper holds.
 */
@Singleton
class SessionStateMapper @Inject constructor(
  @ApplicationContext private val context: Context,
) {
  private val fallbackArtworkUri: Uri by lazy {
    Uri.parse(
      ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
        context.packageName + "/" +
        AppIcons.whiteNoise,
    )
  }

  fun mapMixState(
    state: PlaybackUiState,
    canPlayNext: Boolean,
    canPlayPrevious: Boolean,
  ): SimpleBasePlayer.State {
    // Any track, preset id or mix timer counts as mix state and reports READY when a media item is
    // built. Otherwise the playlist is empty and the session reports IDLE.
    val hasMixState = state.whiteNoises.isNotEmpty() ||
      state.presetMixId != null ||
      state.mixPlayEnabled
    // The seek commands depend on mixPlayEnabled, the same flag that sets isSeekable on the item
    // below, so controllers see a seekable timeline only while a mix timer runs.
    val availableCommands = buildMixCommands(
      canSeekTimeline = state.mixPlayEnabled,
      canPlayNext = canPlayNext,
      canPlayPrevious = canPlayPrevious,
    )

    val mediaItem = buildMixMediaItem(state)
    // A mix timer alone, with no tracks and no preset id, gives no media id, so this stays IDLE
    // even though hasMixState is true.
    val playbackState = if (hasMixState && mediaItem != null) Player.STATE_READY else Player.STATE_IDLE
    // This is zero whenever the mix timer is off.
    val contentPositionMs = resolveMixPositionMs(state)

    val builder = SimpleBasePlayer.State.Builder()
      .setAvailableCommands(availableCommands)
      .setPlaybackState(playbackState)
      .setPlayWhenReady(
        state.isAnyPlaying,
        Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST,
      )
      .setPlaybackSuppressionReason(Player.PLAYBACK_SUPPRESSION_REASON_NONE)
      .setContentPositionMs(contentPositionMs)

    // When there is no item, the playlist stays unset, so the current index is set only for the
    // single-item playlist.
    if (mediaItem != null) {
      val itemData = SimpleBasePlayer.MediaItemData.Builder(mediaItem)
        .setIsSeekable(state.mixPlayEnabled)
        .setIsDynamic(false)
        .build()
      builder.setPlaylist(listOf(itemData))
      builder.setCurrentMediaItemIndex(0)
    }

    return builder.build()
  }

  private fun buildMixCommands(
    canSeekTimeline: Boolean,
    canPlayNext: Boolean,
    canPlayPrevious: Boolean,
  ): Player.Commands {
    // Play/pause, stop and metadata are added in every state; the commands below are added only
    // when their flags are set.
    val builder = Player.Commands.Builder()
      .add(Player.COMMAND_PLAY_PAUSE)
      .add(Player.COMMAND_STOP)
      .add(Player.COMMAND_GET_METADATA)

    if (canSeekTimeline) {
      builder
        .add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
        .add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)
        .add(Player.COMMAND_GET_TIMELINE)
    }

    // Previous and next come straight from the caller's flags, because this state alone cannot
    // tell whether another mix exists.
    if (canPlayPrevious) {
      builder
        .add(Player.COMMAND_SEEK_TO_PREVIOUS)
        .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
    }
    if (canPlayNext) {
      builder
        .add(Player.COMMAND_SEEK_TO_NEXT)
        .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
    }

    return builder.build()
  }

  private fun resolveMixPositionMs(state: PlaybackUiState): Long {
    // The position is the elapsed timer time, for example total 1800000 minus remaining 600000
    // gives 1200000 ms; if remaining exceeds total, it is clamped to 0.
    return if (state.mixPlayEnabled) {
      (state.mixPlayTotalMs - state.mixPlayRemainingMs).coerceAtLeast(0L)
    } else {
      0L
    }
  }

  private fun buildMixMediaItem(state: PlaybackUiState): MediaItem? {
    // No media id means no item, and mapMixState turns that into IDLE with an empty playlist.
    val mediaId = buildMixMediaId(state) ?: return null
    val title = resolveTitle(state)
    val artist = resolveSubtitle(state)
    val artworkUri = resolveArtworkUri(state)
    val album = buildMixAlbumTitle(state)

    return MediaItem.Builder()
      .setMediaId(mediaId)
      .setMediaMetadata(
        MediaMetadata.Builder()
          .setTitle(title)
          .setArtist(artist)
          .setAlbumTitle(album)
          .setArtworkUri(artworkUri)
          .setIsBrowsable(false)
          .setIsPlayable(true)
          .build(),
      )
      .build()
  }

  private fun resolveTitle(state: PlaybackUiState): String {
    // The order is preset mix title, notification title, first track title, then a fixed literal;
    // each value is trimmed and skipped when blank.
    return state.presetMixTitle?.trim()?.takeIf { it.isNotBlank() }
      ?: state.notificationTitle.trim().takeIf { it.isNotBlank() }
      ?: state.whiteNoises.firstOrNull()?.title?.trim()?.takeIf { it.isNotBlank() }
      ?: "白噪音"
  }

  private fun resolveSubtitle(state: PlaybackUiState): String {
    // The order is notification subtitle, the joined names of the first tracks, then a fixed
    // literal.
    return state.notificationSubtitle?.trim()?.takeIf { it.isNotBlank() }
      ?: buildWhiteNoiseSubtitle(state)
      ?: "组合音"
  }

  private fun buildWhiteNoiseSubtitle(state: PlaybackUiState): String? {
    // Only the first three tracks are read, and blank or null titles are dropped, so "Rain", " ",
    // "Wind" becomes "Rain · Wind"; if no names remain, the result is null.
    val names = state.whiteNoises
      .take(3)
      .mapNotNull { it.title?.trim()?.takeIf(String::isNotBlank) }
    return names.takeIf { it.isNotEmpty() }?.joinToString(" · ")
  }

  private fun resolveArtworkUri(state: PlaybackUiState): Uri {
    // The first non-blank candidate wins even if its scheme is later rejected; in that case the
    // fallback resource is used, and the next candidate is not tried.
    val artworkUrl = state.presetMixCoverUrl?.trim()?.takeIf { it.isNotBlank() }
      ?: state.notificationCoverUrl?.trim()?.takeIf { it.isNotBlank() }
      ?: state.artworkUrl?.trim()?.takeIf { it.isNotBlank() }
    return artworkUrl?.let(::safeArtworkUri) ?: fallbackArtworkUri
  }

  private fun safeArtworkUri(value: String): Uri? {
    // A parse failure, a missing scheme (for example a bare path) or any scheme outside this list
    // returns null.
    val uri = runCatching { Uri.parse(value) }.getOrNull() ?: return null
    return when (uri.scheme?.lowercase()) {
      ContentResolver.SCHEME_ANDROID_RESOURCE,
      ContentResolver.SCHEME_FILE,
      ContentResolver.SCHEME_CONTENT,
      "http",
      "https",
      -> uri
      else -> null
    }
  }

  private fun buildMixMediaId(state: PlaybackUiState): String? {
    // A preset mix with tracks and a target type gets a "mix:" id; tracks alone get up to three
    // sound ids joined by "|", for example "free_mix:12|7"; a preset id alone gets "mix_meta:",
    // where a null target type is interpolated as the text null.
    if (state.whiteNoises.isNotEmpty() &&
      state.presetMixId != null &&
      state.presetMixTargetType != null
    ) {
      return "mix:${state.presetMixTargetType}:${state.presetMixId}"
    }
    if (state.whiteNoises.isNotEmpty()) {
      return "free_mix:${state.whiteNoises.take(3).joinToString("|") { it.soundId.toString() }}"
    }
    if (state.presetMixId != null) {
      return "mix_meta:${state.presetMixTargetType}:${state.presetMixId}"
    }
    return null
  }

  private fun buildMixAlbumTitle(state: PlaybackUiState): String {
    // A preset id with no tracks falls through to the last branch.
    return when {
      state.presetMixId != null && state.whiteNoises.isNotEmpty() ->
        "组合音"

      state.whiteNoises.isNotEmpty() ->
        "白噪音"

      else -> "DeepSleep"
    }
  }
}
