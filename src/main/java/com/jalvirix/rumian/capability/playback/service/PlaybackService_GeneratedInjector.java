/*
 * Declares the one method that fills a PlaybackService's injected fields.
 */
package com.jalvirix.rumian.capability.playback.service;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
