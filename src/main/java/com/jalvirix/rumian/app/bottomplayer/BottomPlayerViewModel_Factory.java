/*
 * Builds BottomPlayerViewModel instances for Dagger from five providers, one for each constructor
 * dependency. create only stores the providers in a factory. get reads a value from each provider
 * in constructor order and passes the results to newInstance, which calls the constructor
 * directly. newInstance can also be called on its own when the dependencies are already at hand.
 */
package com.jalvirix.rumian.app.bottomplayer;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase;
import com.jalvirix.rumian.core.database.dao.AudioDao;
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao;
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BottomPlayerViewModel_Factory implements Factory<BottomPlayerViewModel> {
  /**
   * Each provider is read only inside get, so a dependency is resolved when a view model is built,
   * not when the factory is made.
   */
  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<CombinationSoundDao> combinationDaoProvider;

  private final Provider<AudioDao> audioDaoProvider;

  private final Provider<ContentCollectionRepository> contentCollectionRepositoryProvider;

  private final Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider;

  public BottomPlayerViewModel_Factory(Provider<AudioPlaybackManager> playbackProvider,
      Provider<CombinationSoundDao> combinationDaoProvider, Provider<AudioDao> audioDaoProvider,
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider) {
    this.playbackProvider = playbackProvider;
    this.combinationDaoProvider = combinationDaoProvider;
    this.audioDaoProvider = audioDaoProvider;
    this.contentCollectionRepositoryProvider = contentCollectionRepositoryProvider;
    this.resetMixSettingsUseCaseProvider = resetMixSettingsUseCaseProvider;
  }

  /**
   * Returns a new view model on every call; whether the five dependencies are shared between calls
   * depends on how each provider is bound.
   */
  @Override
  public BottomPlayerViewModel get() {
    return newInstance(playbackProvider.get(), combinationDaoProvider.get(), audioDaoProvider.get(), contentCollectionRepositoryProvider.get(), resetMixSettingsUseCaseProvider.get());
  }

  public static BottomPlayerViewModel_Factory create(
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<CombinationSoundDao> combinationDaoProvider, Provider<AudioDao> audioDaoProvider,
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider) {
    return new BottomPlayerViewModel_Factory(playbackProvider, combinationDaoProvider, audioDaoProvider, contentCollectionRepositoryProvider, resetMixSettingsUseCaseProvider);
  }

  /**
   * Argument order must match the BottomPlayerViewModel constructor, because get and any direct
   * caller both build through here.
   */
  public static BottomPlayerViewModel newInstance(AudioPlaybackManager playback,
      CombinationSoundDao combinationDao, AudioDao audioDao,
      ContentCollectionRepository contentCollectionRepository,
      ResetMixSettingsUseCase resetMixSettingsUseCase) {
    return new BottomPlayerViewModel(playback, combinationDao, audioDao, contentCollectionRepository, resetMixSettingsUseCase);
  }
}
