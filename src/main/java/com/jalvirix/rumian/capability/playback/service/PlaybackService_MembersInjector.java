/*
 * Fills the five injected fields of an existing PlaybackService: manager, engine,
 * sessionController, sessionStateMapper and notificationRenderer. The injector keeps one Provider
 * per field. injectMembers asks each provider for a value and hands it to a matching static
 * setter, which writes the field directly. This class sets none of these fields until
 * injectMembers runs, so service code that reads them must run after injection.
 */
package com.jalvirix.rumian.capability.playback.service;

import com.jalvirix.rumian.capability.playback.engine.AudioEngine;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController;
import com.jalvirix.rumian.capability.playback.session.SessionStateMapper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  /**
   * One provider per injected field, none of them resolved until injectMembers is called.
   */
  private final Provider<AudioPlaybackManager> managerProvider;

  private final Provider<AudioEngine> engineProvider;

  private final Provider<PlaybackSessionController> sessionControllerProvider;

  private final Provider<SessionStateMapper> sessionStateMapperProvider;

  private final Provider<NotificationRenderer> notificationRendererProvider;

  public PlaybackService_MembersInjector(Provider<AudioPlaybackManager> managerProvider,
      Provider<AudioEngine> engineProvider,
      Provider<PlaybackSessionController> sessionControllerProvider,
      Provider<SessionStateMapper> sessionStateMapperProvider,
      Provider<NotificationRenderer> notificationRendererProvider) {
    this.managerProvider = managerProvider;
    this.engineProvider = engineProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.sessionStateMapperProvider = sessionStateMapperProvider;
    this.notificationRendererProvider = notificationRendererProvider;
  }

  public static MembersInjector<PlaybackService> create(
      Provider<AudioPlaybackManager> managerProvider, Provider<AudioEngine> engineProvider,
      Provider<PlaybackSessionController> sessionControllerProvider,
      Provider<SessionStateMapper> sessionStateMapperProvider,
      Provider<NotificationRenderer> notificationRendererProvider) {
    return new PlaybackService_MembersInjector(managerProvider, engineProvider, sessionControllerProvider, sessionStateMapperProvider, notificationRendererProvider);
  }

  @Override
  public void injectMembers(PlaybackService instance) {
    // Fields are filled one at a time in this order. If a provider throws, the fields already
    // written stay set and the later ones are left as they were.
    injectManager(instance, managerProvider.get());
    injectEngine(instance, engineProvider.get());
    injectSessionController(instance, sessionControllerProvider.get());
    injectSessionStateMapper(instance, sessionStateMapperProvider.get());
    injectNotificationRenderer(instance, notificationRendererProvider.get());
  }

  /**
   * The static setters let a single field be assigned from an object already in hand, without
   * going through the providers.
   */
  public static void injectManager(PlaybackService instance, AudioPlaybackManager manager) {
    // Writing the field directly requires PlaybackService's fields to be visible from this
    // package. Making them private would stop these setters from compiling.
    instance.manager = manager;
  }

  public static void injectEngine(PlaybackService instance, AudioEngine engine) {
    instance.engine = engine;
  }

  public static void injectSessionController(PlaybackService instance,
      PlaybackSessionController sessionController) {
    instance.sessionController = sessionController;
  }

  public static void injectSessionStateMapper(PlaybackService instance,
      SessionStateMapper sessionStateMapper) {
    instance.sessionStateMapper = sessionStateMapper;
  }

  public static void injectNotificationRenderer(PlaybackService instance,
      NotificationRenderer notificationRenderer) {
    instance.notificationRenderer = notificationRenderer;
  }
}
