/*
 * Builds and holds the app's Hilt dependency graph: one application-wide SingletonCImpl, plus
 * child components for retained activities, activities, view models, fragments, views and
 * services. Each child keeps a reference to its parents and reaches upward to the singleton's
 * providers for every dependency. In the singleton, every binding sits behind a numbered
 * SwitchingProvider wrapped in DoubleCheck, so nothing is built until the first get(), and that
 * first call recursively builds the whole chain of constructor arguments. View models are the
 * exception: their providers are not cached, so each get() makes a new one. Data access objects,
 * the report engine and a few repositories come from plain helper methods that return a fresh
 * object on every call. Services and activities receive their fields through members injectors fed
 * from the same singleton providers, so they share instances with the view models.
 */
package com.jalvirix.rumian.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.jalvirix.rumian.app.bottomplayer.BottomPlayerViewModel;
import com.jalvirix.rumian.app.bottomplayer.BottomPlayerViewModel_HiltModules;
import com.jalvirix.rumian.app.navigation.AuthGateViewModel;
import com.jalvirix.rumian.app.navigation.AuthGateViewModel_HiltModules;
import com.jalvirix.rumian.app.sync.IconfontStartupViewModel;
import com.jalvirix.rumian.app.sync.IconfontStartupViewModel_HiltModules;
import com.jalvirix.rumian.app.sync.SoundSyncViewModel;
import com.jalvirix.rumian.app.sync.SoundSyncViewModel_HiltModules;
import com.jalvirix.rumian.capability.alarm.AlarmRingtonePlayer;
import com.jalvirix.rumian.capability.alarm.TimerManager;
import com.jalvirix.rumian.capability.alarm.WakeAlarmActivity;
import com.jalvirix.rumian.capability.alarm.WakeAlarmActivity_MembersInjector;
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager;
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager;
import com.jalvirix.rumian.capability.playback.di.PlayerProvideModule_ProvidePlaybackPolicyFactory;
import com.jalvirix.rumian.capability.playback.engine.AudioEngine;
import com.jalvirix.rumian.capability.playback.event.PlaybackReducer;
import com.jalvirix.rumian.capability.playback.history.PlaybackHistoryReporter;
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncherImpl;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncherImpl;
import com.jalvirix.rumian.capability.playback.launcher.RandomCombinationPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManagerImpl;
import com.jalvirix.rumian.capability.playback.manager.ContentPlaybackController;
import com.jalvirix.rumian.capability.playback.manager.MixCountdownController;
import com.jalvirix.rumian.capability.playback.manager.PlaybackActor;
import com.jalvirix.rumian.capability.playback.manager.PlaybackCoordinatorImpl;
import com.jalvirix.rumian.capability.playback.manager.PlaybackRuntimeController;
import com.jalvirix.rumian.capability.playback.manager.WhiteNoisePlaybackController;
import com.jalvirix.rumian.capability.playback.mapper.PlaybackUiStateMapper;
import com.jalvirix.rumian.capability.playback.persist.PlaybackPrefs;
import com.jalvirix.rumian.capability.playback.policy.PlaybackPolicy;
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager;
import com.jalvirix.rumian.capability.playback.service.NotificationArtworkLoaderImpl;
import com.jalvirix.rumian.capability.playback.service.NotificationRendererImpl;
import com.jalvirix.rumian.capability.playback.service.PlaybackForegroundControllerImpl;
import com.jalvirix.rumian.capability.playback.service.PlaybackService;
import com.jalvirix.rumian.capability.playback.service.PlaybackService_MembersInjector;
import com.jalvirix.rumian.capability.playback.session.PlaybackNavigatorImpl;
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionControllerImpl;
import com.jalvirix.rumian.capability.playback.session.SessionStateMapper;
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;
import com.jalvirix.rumian.capability.playback.sleeprecord.SleepPlaybackRecorder;
import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore;
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer;
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase;
import com.jalvirix.rumian.capability.sleepmonitor.audio.AudioClipWriter;
import com.jalvirix.rumian.capability.sleepmonitor.audio.EnvironmentalSoundLevelMeter;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackManager;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackShield;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector;
import com.jalvirix.rumian.capability.sleepmonitor.audio.YamnetSleepSoundClassifier;
import com.jalvirix.rumian.capability.sleepmonitor.collector.MonitorPowerScheduler;
import com.jalvirix.rumian.capability.sleepmonitor.collector.PhonePlacementAnalyzer;
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepInferenceEngine;
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator;
import com.jalvirix.rumian.capability.sleepmonitor.di.SleepMonitorProvideModule_ProvideSleepMonitorNotificationFactoryFactory;
import com.jalvirix.rumian.capability.sleepmonitor.lifecycle.AppVisibilityObserver;
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter;
import com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSamplerImpl;
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorNotificationFactory;
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorService;
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceControllerImpl;
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorService_MembersInjector;
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository;
import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.AudioDao;
import com.jalvirix.rumian.core.database.dao.CategoryDao;
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao;
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao;
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao;
import com.jalvirix.rumian.core.database.dao.ContentMentorDao;
import com.jalvirix.rumian.core.database.dao.DataVersionDao;
import com.jalvirix.rumian.core.database.dao.FavoriteCacheDao;
import com.jalvirix.rumian.core.database.dao.FavoriteSyncCursorDao;
import com.jalvirix.rumian.core.database.dao.MediaCacheDao;
import com.jalvirix.rumian.core.database.dao.PlayHistoryCacheDao;
import com.jalvirix.rumian.core.database.dao.PlayResourceAuthDao;
import com.jalvirix.rumian.core.database.dao.PlaylistCacheDao;
import com.jalvirix.rumian.core.database.dao.PlaylistDetailCacheDao;
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao;
import com.jalvirix.rumian.core.database.dao.SleepBackgroundSoundDao;
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao;
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao;
import com.jalvirix.rumian.core.database.dao.SleepReportDao;
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionPlayRecordDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionRuntimeDao;
import com.jalvirix.rumian.core.database.dao.SoundCategoryRefDao;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideAudioDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideCategoryDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideCombinationSoundDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideContentCollectionDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideContentMentorBindingDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideContentMentorDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideDataVersionDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideDatabaseFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideFavoriteCacheDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideFavoriteSyncCursorDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideMediaCacheDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvidePlayHistoryCacheDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvidePlayResourceAuthDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvidePlaylistCacheDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvidePlaylistDetailCacheDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepAudioEventDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepBackgroundSoundDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepMonitorGapDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepMonitorSampleDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepReportDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepRitualRecordDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepSessionDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepSessionPlayRecordDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSleepSessionRuntimeDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSoundCategoryRefDaoFactory;
import com.jalvirix.rumian.core.database.di.DatabaseModule_ProvideSoundDaoFactory;
import com.jalvirix.rumian.core.database.maintenance.LocalStorageMaintenance;
import com.jalvirix.rumian.core.network.ApiService;
import com.jalvirix.rumian.core.network.AuthInterceptor;
import com.jalvirix.rumian.core.network.BreathingApiService;
import com.jalvirix.rumian.core.network.NetworkModule_ProvideApiFactory;
import com.jalvirix.rumian.core.network.NetworkModule_ProvideBreathingApiFactory;
import com.jalvirix.rumian.core.network.NetworkModule_ProvideOkHttpFactory;
import com.jalvirix.rumian.core.network.NetworkModule_ProvideRetrofitFactory;
import com.jalvirix.rumian.core.network.NetworkStatusProvider;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager;
import com.jalvirix.rumian.data.repository.alarmreminder.AlarmReminderRepository;
import com.jalvirix.rumian.data.repository.auth.AuthRepository;
import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository;
import com.jalvirix.rumian.data.repository.content.CategorySyncRepository;
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository;
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository;
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository;
import com.jalvirix.rumian.data.repository.content.ContentSyncCoordinator;
import com.jalvirix.rumian.data.repository.content.ContentSyncLifecycleObserver;
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository;
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository;
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository;
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository;
import com.jalvirix.rumian.data.repository.home.HomeSleepAssistantRepository;
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository;
import com.jalvirix.rumian.data.repository.iconfont.IconfontFontRepository;
import com.jalvirix.rumian.data.repository.iconfont.IconfontManager;
import com.jalvirix.rumian.data.repository.iconfont.IconfontRepository;
import com.jalvirix.rumian.data.repository.membership.PayRepository;
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository;
import com.jalvirix.rumian.data.repository.report.SleepReportCloudSyncer;
import com.jalvirix.rumian.data.repository.report.SleepReportRepository;
import com.jalvirix.rumian.data.repository.report.SleepSessionPlayRecordRepository;
import com.jalvirix.rumian.data.repository.report.engine.SleepEpochClassifier;
import com.jalvirix.rumian.data.repository.report.engine.SleepMetricAggregator;
import com.jalvirix.rumian.data.repository.report.engine.SleepReportEngine;
import com.jalvirix.rumian.data.repository.report.engine.SleepScoreCalculator;
import com.jalvirix.rumian.data.repository.report.engine.SleepTimelineBuilder;
import com.jalvirix.rumian.data.repository.report.engine.SleepWindowEstimator;
import com.jalvirix.rumian.data.repository.search.SearchRepository;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderLocalStore;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderScheduler;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderViewModel;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderViewModel_HiltModules;
import com.jalvirix.rumian.feature.auth.LoginViewModel;
import com.jalvirix.rumian.feature.auth.LoginViewModel_HiltModules;
import com.jalvirix.rumian.feature.auth.wechat.WechatAuthManager;
import com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsStore;
import com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsViewModel;
import com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsViewModel_HiltModules;
import com.jalvirix.rumian.feature.breathing.BreathingSessionViewModel;
import com.jalvirix.rumian.feature.breathing.BreathingSessionViewModel_HiltModules;
import com.jalvirix.rumian.feature.breathing.BreathingSetupViewModel;
import com.jalvirix.rumian.feature.breathing.BreathingSetupViewModel_HiltModules;
import com.jalvirix.rumian.feature.discover.DiscoverViewModel;
import com.jalvirix.rumian.feature.discover.DiscoverViewModel_HiltModules;
import com.jalvirix.rumian.feature.favorite.FavoriteViewModel;
import com.jalvirix.rumian.feature.favorite.FavoriteViewModel_HiltModules;
import com.jalvirix.rumian.feature.history.PlayHistoryViewModel;
import com.jalvirix.rumian.feature.history.PlayHistoryViewModel_HiltModules;
import com.jalvirix.rumian.feature.home.HomeSleepAssistantSelectionPrefs;
import com.jalvirix.rumian.feature.home.HomeViewModel;
import com.jalvirix.rumian.feature.home.HomeViewModel_HiltModules;
import com.jalvirix.rumian.feature.meditation.MeditationDetailViewModel;
import com.jalvirix.rumian.feature.meditation.MeditationDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.membership.MemberPayViewModel;
import com.jalvirix.rumian.feature.membership.MemberPayViewModel_HiltModules;
import com.jalvirix.rumian.feature.membership.MyOrderViewModel;
import com.jalvirix.rumian.feature.membership.MyOrderViewModel_HiltModules;
import com.jalvirix.rumian.feature.player.PlayerViewModel;
import com.jalvirix.rumian.feature.player.PlayerViewModel_HiltModules;
import com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailViewModel;
import com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel;
import com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel_HiltModules;
import com.jalvirix.rumian.feature.profile.ProfileDetailViewModel;
import com.jalvirix.rumian.feature.profile.ProfileDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.profile.ProfileViewModel;
import com.jalvirix.rumian.feature.profile.ProfileViewModel_HiltModules;
import com.jalvirix.rumian.feature.recommendation.RecommendMoreViewModel;
import com.jalvirix.rumian.feature.recommendation.RecommendMoreViewModel_HiltModules;
import com.jalvirix.rumian.feature.search.SearchHistoryStore;
import com.jalvirix.rumian.feature.search.SearchViewModel;
import com.jalvirix.rumian.feature.search.SearchViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.SleepViewModel;
import com.jalvirix.rumian.feature.sleep.SleepViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantViewModel;
import com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel;
import com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel;
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.report.SleepReportListViewModel;
import com.jalvirix.rumian.feature.sleep.report.SleepReportListViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.report.SleepReportViewModel;
import com.jalvirix.rumian.feature.sleep.report.SleepReportViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowViewModel;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeViewModel;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualRepository;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupViewModel;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerViewModel;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerViewModel_HiltModules;
import com.jalvirix.rumian.feature.story.StoryDetailViewModel;
import com.jalvirix.rumian.feature.story.StoryDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.topic.TopicDetailViewModel;
import com.jalvirix.rumian.feature.topic.TopicDetailViewModel_HiltModules;
import com.jalvirix.rumian.wxapi.WXEntryActivity;
import com.jalvirix.rumian.wxapi.WXEntryActivity_MembersInjector;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Only entry point is the static builder(); the private constructor below keeps the outer class
 * from being instantiated, so it acts purely as a namespace for the nested builders and component
 * implementations.
 */
public final class DaggerSleepApp_HiltComponents_SingletonC {
  private DaggerSleepApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new, empty Builder each time; callers must set the application context module on it
   * before build() will succeed.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required module for the singleton component. Nothing else is configurable
   * here, so the whole graph is driven by that one ApplicationContextModule.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it and refuses to
     * continue while it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws right away on a null argument, so a bad value is caught at
     * the setter rather than later when some binding first needs the context. Returns this so the
     * calls can be chained.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws if the module was never set. Every successful call constructs
     * a brand-new SingletonCImpl, so calling build() twice yields two independent graphs, each
     * with its own database, HTTP client and playback singletons; the app should keep exactly one.
     */
    public SleepApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Application-scoped component. It owns one cached Provider per singleton binding, a set of
   * uncached helper methods for data access objects and small repositories, and the nested
   * SwitchingProvider whose switch builds each binding. Child components receive this object and
   * read its package-private provider fields directly.
   */
  private static final class SingletonCImpl extends SleepApp_HiltComponents.SingletonC {
    /**
     * Kept so that any binding needing an Android Context can call
     * ApplicationContextModule_ProvideContextFactory.provideContext on it; there is no separate
     * cached Context field, so the context is fetched through the module every time it is needed.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to every SwitchingProvider and child builder, so that nested objects
     * can reach the provider fields without depending on an outer-class instance.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every Provider field below is assigned exactly once in initialize(), always as a DoubleCheck
     * around a SwitchingProvider. Until initialize() returns they are null, which is why nothing
     * may call get() from within the constructor.
     */
    private Provider<AlarmReminderLocalStore> alarmReminderLocalStoreProvider;

    private Provider<AlarmReminderRepository> alarmReminderRepositoryProvider;

    private Provider<AlarmReminderScheduler> alarmReminderSchedulerProvider;

    private Provider<AlarmRingtonePlayer> alarmRingtonePlayerProvider;

    private Provider<AppVisibilityObserver> appVisibilityObserverProvider;

    private Provider<AudioClipWriter> audioClipWriterProvider;

    /**
     * One AudioEngine shared by ContentPlaybackController, WhiteNoisePlaybackController and the
     * injected PlaybackService, so all three drive the same engine instance and the same media
     * cache.
     */
    private Provider<AudioEngine> audioEngineProvider;

    /**
     * Typed as the implementation but exposed through audioPlaybackManager() as the
     * AudioPlaybackManager interface. It is the most widely shared singleton: launchers, the sleep
     * session manager, the monitor orchestrator, PlaybackService and many view models all receive
     * this same instance.
     */
    private Provider<AudioPlaybackManagerImpl> audioPlaybackManagerImplProvider;

    private Provider<AuthRepository> authRepositoryProvider;

    private Provider<BreathingGuideSettingsStore> breathingGuideSettingsStoreProvider;

    private Provider<BreathingPatternRepository> breathingPatternRepositoryProvider;

    private Provider<CategorySyncRepository> categorySyncRepositoryProvider;

    private Provider<CombinationSoundRepository> combinationSoundRepositoryProvider;

    private Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider;

    private Provider<ContentCollectionRepository> contentCollectionRepositoryProvider;

    private Provider<ContentMentorRepository> contentMentorRepositoryProvider;

    private Provider<ContentPlaybackController> contentPlaybackControllerProvider;

    private Provider<ContentPlaybackLauncherImpl> contentPlaybackLauncherImplProvider;

    private Provider<ContentSyncCoordinator> contentSyncCoordinatorProvider;

    private Provider<ContentSyncLifecycleObserver> contentSyncLifecycleObserverProvider;

    private Provider<EnvironmentalSoundLevelMeter> environmentalSoundLevelMeterProvider;

    private Provider<FavoriteRepository> favoriteRepositoryProvider;

    private Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider;

    private Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider;

    private Provider<HomeTopicRepository> homeTopicRepositoryProvider;

    private Provider<IconfontManager> iconfontManagerProvider;

    private Provider<LocalStorageMaintenance> localStorageMaintenanceProvider;

    /**
     * Single media cache shared by the audio engine, the resource repository, the launchers,
     * several view models and the audioPlaybackManager-side consumers; building it also builds the
     * OkHttp client, the ApiService and opens the database.
     */
    private Provider<MediaCacheManager> mediaCacheManagerProvider;

    private Provider<MixCountdownController> mixCountdownControllerProvider;

    private Provider<MixPlaybackLauncherImpl> mixPlaybackLauncherImplProvider;

    private Provider<MonitorPowerScheduler> monitorPowerSchedulerProvider;

    private Provider<MotionSamplerImpl> motionSamplerImplProvider;

    /**
     * Holds the network status binding; the field name differs in style from the others but
     * behaves identically, as a cached DoubleCheck provider.
     */
    private Provider<NetworkStatusProvider> networkStatusProvider;

    private Provider<NotificationArtworkLoaderImpl> notificationArtworkLoaderImplProvider;

    private Provider<NotificationRendererImpl> notificationRendererImplProvider;

    private Provider<PayRepository> payRepositoryProvider;

    private Provider<PhonePlacementAnalyzer> phonePlacementAnalyzerProvider;

    private Provider<PlayHistoryRepository> playHistoryRepositoryProvider;

    private Provider<PlaybackActor> playbackActorProvider;

    private Provider<PlaybackCoordinatorImpl> playbackCoordinatorImplProvider;

    private Provider<PlaybackForegroundControllerImpl> playbackForegroundControllerImplProvider;

    private Provider<PlaybackHistoryReporter> playbackHistoryReporterProvider;

    private Provider<PlaybackNavigatorImpl> playbackNavigatorImplProvider;

    private Provider<PlaybackPrefs> playbackPrefsProvider;

    private Provider<PlaybackReducer> playbackReducerProvider;

    private Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider;

    private Provider<PlaybackRuntimeController> playbackRuntimeControllerProvider;

    private Provider<PlaybackSessionControllerImpl> playbackSessionControllerImplProvider;

    private Provider<PlaybackStateStore> playbackStateStoreProvider;

    private Provider<PlaybackUiStateMapper> playbackUiStateMapperProvider;

    private Provider<PlaylistRepository> playlistRepositoryProvider;

    private Provider<PrivacyConsentManager> privacyConsentManagerProvider;

    /**
     * ApiService for the main backend. It is built from the shared Retrofit, and most repositories
     * take it, so the first repository built also triggers construction of Retrofit, the OkHttp
     * client and the auth interceptor.
     */
    private Provider<ApiService> provideApiProvider;

    private Provider<BreathingApiService> provideBreathingApiProvider;

    /**
     * AppDatabase is created once here; every DAO helper method reads this provider, so all DAOs
     * come from this one database instance.
     */
    private Provider<AppDatabase> provideDatabaseProvider;

    /**
     * One OkHttpClient shared by Retrofit (and so by both API services), MediaCacheManager and
     * IconfontFontRepository; all of them go through the same AuthInterceptor configured at
     * creation.
     */
    private Provider<OkHttpClient> provideOkHttpProvider;

    private Provider<PlaybackPolicy> providePlaybackPolicyProvider;

    /**
     * One Retrofit instance backs both ApiService (case 15) and BreathingApiService (case 65).
     */
    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<SleepMonitorNotificationFactory> provideSleepMonitorNotificationFactoryProvider;

    private Provider<RandomCombinationPlaybackLauncher> randomCombinationPlaybackLauncherProvider;

    private Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider;

    private Provider<SearchHistoryStore> searchHistoryStoreProvider;

    private Provider<SearchRepository> searchRepositoryProvider;

    private Provider<SessionStateMapper> sessionStateMapperProvider;

    private Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider;

    private Provider<SleepAudioPlaybackShield> sleepAudioPlaybackShieldProvider;

    private Provider<SleepAudioRetentionPolicy> sleepAudioRetentionPolicyProvider;

    private Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider;

    private Provider<SleepInferenceEngine> sleepInferenceEngineProvider;

    private Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorFeatureSettingsRepositoryProvider;

    private Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider;

    private Provider<SleepMonitorServiceControllerImpl> sleepMonitorServiceControllerImplProvider;

    private Provider<SleepPlaybackRecorder> sleepPlaybackRecorderProvider;

    /**
     * Shared live monitoring hub: AudioPlaybackManagerImpl, SleepMonitorOrchestrator,
     * SoundEventDetector, SleepViewModel and SleepMonitorService all get this same object, which
     * is what lets them see each other's state.
     */
    private Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider;

    private Provider<SleepReportCloudSyncer> sleepReportCloudSyncerProvider;

    private Provider<SleepReportRepository> sleepReportRepositoryProvider;

    private Provider<SleepRitualRepository> sleepRitualRepositoryProvider;

    /**
     * Building SleepSessionManager pulls in playback, launchers, alarms, repositories, the report
     * pipeline and the monitor orchestrator, so the first get() on this provider is one of the
     * heaviest calls in the graph.
     */
    private Provider<SleepSessionManager> sleepSessionManagerProvider;

    private Provider<SoundEventDetector> soundEventDetectorProvider;

    private Provider<SoundPreviewManager> soundPreviewManagerProvider;

    private Provider<SoundSyncRepository> soundSyncRepositoryProvider;

    private Provider<TimerManager> timerManagerProvider;

    private Provider<UserCombinationSoundRepository> userCombinationSoundRepositoryProvider;

    private Provider<UserSessionManager> userSessionManagerProvider;

    private Provider<WakeAlarmManager> wakeAlarmManagerProvider;

    private Provider<WechatAuthManager> wechatAuthManagerProvider;

    private Provider<WhiteNoisePlaybackController> whiteNoisePlaybackControllerProvider;

    private Provider<YamnetSleepSoundClassifier> yamnetSleepSoundClassifierProvider;

    /**
     * Stores the module before initialize() runs because SwitchingProvider cases read
     * applicationContextModule lazily. initialize() only wires providers; no dependency object is
     * created while the component is being constructed.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Not cached: each call constructs a new AuthInterceptor from the cached session and consent
     * managers. Its only call site is case 12, which is itself cached, so in practice one
     * interceptor exists per component.
     */
    private AuthInterceptor authInterceptor() {
      return new AuthInterceptor(userSessionManagerProvider.get(), privacyConsentManagerProvider.get());
    }

    /**
     * Pattern shared by every DAO helper below: fetch the cached AppDatabase (creating it on the
     * very first call through case 17) and ask the DatabaseModule factory for the DAO. The helper
     * itself keeps no field, so each caller gets whatever the factory returns at that moment.
     */
    private MediaCacheDao mediaCacheDao() {
      return DatabaseModule_ProvideMediaCacheDaoFactory.provideMediaCacheDao(provideDatabaseProvider.get());
    }

    private PlayHistoryCacheDao playHistoryCacheDao() {
      return DatabaseModule_ProvidePlayHistoryCacheDaoFactory.providePlayHistoryCacheDao(provideDatabaseProvider.get());
    }

    private CombinationSoundDao combinationSoundDao() {
      return DatabaseModule_ProvideCombinationSoundDaoFactory.provideCombinationSoundDao(provideDatabaseProvider.get());
    }

    private SoundDao soundDao() {
      return DatabaseModule_ProvideSoundDaoFactory.provideSoundDao(provideDatabaseProvider.get());
    }

    /**
     * Used by SleepSessionManager, PlaybackResourceRepository, ContentMentorRepository,
     * ContentPlaybackLauncherImpl and several view models; like the other DAO helpers it is
     * fetched anew for each constructor call.
     */
    private AudioDao audioDao() {
      return DatabaseModule_ProvideAudioDaoFactory.provideAudioDao(provideDatabaseProvider.get());
    }

    private PlayResourceAuthDao playResourceAuthDao() {
      return DatabaseModule_ProvidePlayResourceAuthDaoFactory.providePlayResourceAuthDao(provideDatabaseProvider.get());
    }

    private ContentCollectionDao contentCollectionDao() {
      return DatabaseModule_ProvideContentCollectionDaoFactory.provideContentCollectionDao(provideDatabaseProvider.get());
    }

    private ContentMentorDao contentMentorDao() {
      return DatabaseModule_ProvideContentMentorDaoFactory.provideContentMentorDao(provideDatabaseProvider.get());
    }

    private ContentMentorBindingDao contentMentorBindingDao() {
      return DatabaseModule_ProvideContentMentorBindingDaoFactory.provideContentMentorBindingDao(provideDatabaseProvider.get());
    }

    private SleepBackgroundSoundDao sleepBackgroundSoundDao() {
      return DatabaseModule_ProvideSleepBackgroundSoundDaoFactory.provideSleepBackgroundSoundDao(provideDatabaseProvider.get());
    }

    private DataVersionDao dataVersionDao() {
      return DatabaseModule_ProvideDataVersionDaoFactory.provideDataVersionDao(provideDatabaseProvider.get());
    }

    private SoundCategoryRefDao soundCategoryRefDao() {
      return DatabaseModule_ProvideSoundCategoryRefDaoFactory.provideSoundCategoryRefDao(provideDatabaseProvider.get());
    }

    /**
     * Shared by SleepReportRepository, SleepMonitorOrchestrator and SleepPlaybackRecorder, each
     * fetching it from the same database.
     */
    private SleepSessionDao sleepSessionDao() {
      return DatabaseModule_ProvideSleepSessionDaoFactory.provideSleepSessionDao(provideDatabaseProvider.get());
    }

    private SleepReportDao sleepReportDao() {
      return DatabaseModule_ProvideSleepReportDaoFactory.provideSleepReportDao(provideDatabaseProvider.get());
    }

    private SleepMonitorSampleDao sleepMonitorSampleDao() {
      return DatabaseModule_ProvideSleepMonitorSampleDaoFactory.provideSleepMonitorSampleDao(provideDatabaseProvider.get());
    }

    private SleepMonitorGapDao sleepMonitorGapDao() {
      return DatabaseModule_ProvideSleepMonitorGapDaoFactory.provideSleepMonitorGapDao(provideDatabaseProvider.get());
    }

    private SleepSessionRuntimeDao sleepSessionRuntimeDao() {
      return DatabaseModule_ProvideSleepSessionRuntimeDaoFactory.provideSleepSessionRuntimeDao(provideDatabaseProvider.get());
    }

    /**
     * Reached from three singletons (SleepReportRepository, SleepReportCloudSyncer,
     * LocalStorageMaintenance) and also injected straight into SleepMonitorService.
     */
    private SleepAudioEventDao sleepAudioEventDao() {
      return DatabaseModule_ProvideSleepAudioEventDaoFactory.provideSleepAudioEventDao(provideDatabaseProvider.get());
    }

    private SleepRitualRecordDao sleepRitualRecordDao() {
      return DatabaseModule_ProvideSleepRitualRecordDaoFactory.provideSleepRitualRecordDao(provideDatabaseProvider.get());
    }

    /**
     * Builds a fresh report engine with five freshly constructed stages on every call. Its only
     * caller is case 36, which is cached, so the single SleepReportRepository owns the one engine
     * that is ever made.
     */
    private SleepReportEngine sleepReportEngine() {
      return new SleepReportEngine(new SleepTimelineBuilder(), new SleepEpochClassifier(), new SleepWindowEstimator(), new SleepMetricAggregator(), new SleepScoreCalculator());
    }

    private SleepSessionPlayRecordDao sleepSessionPlayRecordDao() {
      return DatabaseModule_ProvideSleepSessionPlayRecordDaoFactory.provideSleepSessionPlayRecordDao(provideDatabaseProvider.get());
    }

    private CategoryDao categoryDao() {
      return DatabaseModule_ProvideCategoryDaoFactory.provideCategoryDao(provideDatabaseProvider.get());
    }

    private FavoriteCacheDao favoriteCacheDao() {
      return DatabaseModule_ProvideFavoriteCacheDaoFactory.provideFavoriteCacheDao(provideDatabaseProvider.get());
    }

    private FavoriteSyncCursorDao favoriteSyncCursorDao() {
      return DatabaseModule_ProvideFavoriteSyncCursorDaoFactory.provideFavoriteSyncCursorDao(provideDatabaseProvider.get());
    }

    /**
     * Uncached; used only inside case 75, so the cached IconfontManager holds the single instance.
     * It pairs the ApiService with the data-version DAO.
     */
    private IconfontRepository iconfontRepository() {
      return new IconfontRepository(provideApiProvider.get(), dataVersionDao());
    }

    /**
     * Uncached; also only used by case 75. It combines the application context with the shared
     * OkHttpClient rather than its own client.
     */
    private IconfontFontRepository iconfontFontRepository() {
      return new IconfontFontRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), provideOkHttpProvider.get());
    }

    private PlaylistCacheDao playlistCacheDao() {
      return DatabaseModule_ProvidePlaylistCacheDaoFactory.providePlaylistCacheDao(provideDatabaseProvider.get());
    }

    private PlaylistDetailCacheDao playlistDetailCacheDao() {
      return DatabaseModule_ProvidePlaylistDetailCacheDaoFactory.providePlaylistDetailCacheDao(provideDatabaseProvider.get());
    }

    /**
     * Assigns all 88 singleton providers, one per SwitchingProvider id 0 through 87. Assignment
     * order differs from id order and does not matter, because each SwitchingProvider reads the
     * other fields only when get() runs, after this method has finished. When adding a binding,
     * its id must match the switch case that builds the same type, or the unchecked cast fails at
     * the caller.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Example of the pairing rule: id 4 here matches case 4, which builds PlaybackPrefs from the
      // application context; wrapping in DoubleCheck means that context lookup and construction
      // happen only on the first get().
      this.playbackPrefsProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackPrefs>(singletonCImpl, 4));
      this.providePlaybackPolicyProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackPolicy>(singletonCImpl, 5));
      this.playbackUiStateMapperProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackUiStateMapper>(singletonCImpl, 7));
      this.playbackReducerProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackReducer>(singletonCImpl, 8));
      // PlaybackStateStore (id 6) is wired after its own dependencies (ids 7 and 8) but could be
      // wired before them; case 6 calls their get() only at creation time.
      this.playbackStateStoreProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackStateStore>(singletonCImpl, 6));
      this.userSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<UserSessionManager>(singletonCImpl, 13));
      this.privacyConsentManagerProvider = DoubleCheck.provider(new SwitchingProvider<PrivacyConsentManager>(singletonCImpl, 14));
      // Id 12 for OkHttp is assigned after ids 13 and 14, which case 12 uses through
      // authInterceptor(); again only the time of get() matters, not the assignment order.
      this.provideOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 12));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 16));
      this.provideApiProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 15));
      // Database provider id 17; its first get() opens the database through DatabaseModule, and
      // every later DAO helper call reuses that instance.
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 17));
      this.mediaCacheManagerProvider = DoubleCheck.provider(new SwitchingProvider<MediaCacheManager>(singletonCImpl, 11));
      this.audioEngineProvider = DoubleCheck.provider(new SwitchingProvider<AudioEngine>(singletonCImpl, 10));
      this.contentPlaybackControllerProvider = DoubleCheck.provider(new SwitchingProvider<ContentPlaybackController>(singletonCImpl, 9));
      this.whiteNoisePlaybackControllerProvider = DoubleCheck.provider(new SwitchingProvider<WhiteNoisePlaybackController>(singletonCImpl, 18));
      this.mixCountdownControllerProvider = DoubleCheck.provider(new SwitchingProvider<MixCountdownController>(singletonCImpl, 19));
      this.playbackForegroundControllerImplProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackForegroundControllerImpl>(singletonCImpl, 21));
      this.playHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlayHistoryRepository>(singletonCImpl, 23));
      this.playbackHistoryReporterProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackHistoryReporter>(singletonCImpl, 22));
      this.playbackRuntimeControllerProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackRuntimeController>(singletonCImpl, 20));
      // PlaybackCoordinatorImpl (id 3) gathers seven collaborators; the first get() here builds
      // all seven unless they already exist.
      this.playbackCoordinatorImplProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackCoordinatorImpl>(singletonCImpl, 3));
      this.timerManagerProvider = DoubleCheck.provider(new SwitchingProvider<TimerManager>(singletonCImpl, 24));
      this.playbackActorProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackActor>(singletonCImpl, 25));
      this.sleepRealtimeMonitorCenterProvider = DoubleCheck.provider(new SwitchingProvider<SleepRealtimeMonitorCenter>(singletonCImpl, 26));
      this.audioPlaybackManagerImplProvider = DoubleCheck.provider(new SwitchingProvider<AudioPlaybackManagerImpl>(singletonCImpl, 2));
      this.networkStatusProvider = DoubleCheck.provider(new SwitchingProvider<NetworkStatusProvider>(singletonCImpl, 29));
      this.playbackResourceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackResourceRepository>(singletonCImpl, 28));
      this.userCombinationSoundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserCombinationSoundRepository>(singletonCImpl, 30));
      this.mixPlaybackLauncherImplProvider = DoubleCheck.provider(new SwitchingProvider<MixPlaybackLauncherImpl>(singletonCImpl, 27));
      this.wakeAlarmManagerProvider = DoubleCheck.provider(new SwitchingProvider<WakeAlarmManager>(singletonCImpl, 31));
      this.contentMentorRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContentMentorRepository>(singletonCImpl, 32));
      this.sleepBackgroundSoundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SleepBackgroundSoundRepository>(singletonCImpl, 34));
      this.soundSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SoundSyncRepository>(singletonCImpl, 35));
      this.contentBackgroundSoundPreparerProvider = DoubleCheck.provider(new SwitchingProvider<ContentBackgroundSoundPreparer>(singletonCImpl, 33));
      this.sleepReportCloudSyncerProvider = DoubleCheck.provider(new SwitchingProvider<SleepReportCloudSyncer>(singletonCImpl, 37));
      this.sleepAudioRetentionPolicyProvider = DoubleCheck.provider(new SwitchingProvider<SleepAudioRetentionPolicy>(singletonCImpl, 38));
      this.sleepReportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SleepReportRepository>(singletonCImpl, 36));
      this.sleepInferenceEngineProvider = DoubleCheck.provider(new SwitchingProvider<SleepInferenceEngine>(singletonCImpl, 40));
      this.phonePlacementAnalyzerProvider = DoubleCheck.provider(new SwitchingProvider<PhonePlacementAnalyzer>(singletonCImpl, 41));
      this.monitorPowerSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<MonitorPowerScheduler>(singletonCImpl, 42));
      this.sleepMonitorOrchestratorProvider = DoubleCheck.provider(new SwitchingProvider<SleepMonitorOrchestrator>(singletonCImpl, 39));
      this.yamnetSleepSoundClassifierProvider = DoubleCheck.provider(new SwitchingProvider<YamnetSleepSoundClassifier>(singletonCImpl, 44));
      this.sleepAudioPlaybackShieldProvider = DoubleCheck.provider(new SwitchingProvider<SleepAudioPlaybackShield>(singletonCImpl, 45));
      this.environmentalSoundLevelMeterProvider = DoubleCheck.provider(new SwitchingProvider<EnvironmentalSoundLevelMeter>(singletonCImpl, 46));
      this.soundEventDetectorProvider = DoubleCheck.provider(new SwitchingProvider<SoundEventDetector>(singletonCImpl, 43));
      this.sleepMonitorServiceControllerImplProvider = DoubleCheck.provider(new SwitchingProvider<SleepMonitorServiceControllerImpl>(singletonCImpl, 47));
      // SleepSessionManager is id 1 even though it is wired near the end; ids identify switch
      // cases and say nothing about creation order.
      this.sleepSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SleepSessionManager>(singletonCImpl, 1));
      // Id 0 is the visibility observer, which takes sleepSessionManagerProvider itself rather
      // than its value, so building the observer does not build the session manager.
      this.appVisibilityObserverProvider = DoubleCheck.provider(new SwitchingProvider<AppVisibilityObserver>(singletonCImpl, 0));
      this.sleepPlaybackRecorderProvider = DoubleCheck.provider(new SwitchingProvider<SleepPlaybackRecorder>(singletonCImpl, 48));
      this.localStorageMaintenanceProvider = DoubleCheck.provider(new SwitchingProvider<LocalStorageMaintenance>(singletonCImpl, 49));
      this.categorySyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CategorySyncRepository>(singletonCImpl, 52));
      this.combinationSoundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CombinationSoundRepository>(singletonCImpl, 53));
      this.contentCollectionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContentCollectionRepository>(singletonCImpl, 54));
      this.contentSyncCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<ContentSyncCoordinator>(singletonCImpl, 51));
      // ContentSyncLifecycleObserver (id 50) likewise receives contentSyncCoordinatorProvider, so
      // the coordinator and its five repositories stay unbuilt until the observer asks for them.
      this.contentSyncLifecycleObserverProvider = DoubleCheck.provider(new SwitchingProvider<ContentSyncLifecycleObserver>(singletonCImpl, 50));
      this.sleepMonitorFeatureSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SleepMonitorFeatureSettingsRepository>(singletonCImpl, 55));
      this.alarmRingtonePlayerProvider = DoubleCheck.provider(new SwitchingProvider<AlarmRingtonePlayer>(singletonCImpl, 56));
      this.wechatAuthManagerProvider = DoubleCheck.provider(new SwitchingProvider<WechatAuthManager>(singletonCImpl, 57));
      this.alarmReminderLocalStoreProvider = DoubleCheck.provider(new SwitchingProvider<AlarmReminderLocalStore>(singletonCImpl, 59));
      this.alarmReminderSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<AlarmReminderScheduler>(singletonCImpl, 60));
      this.alarmReminderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AlarmReminderRepository>(singletonCImpl, 58));
      this.soundPreviewManagerProvider = DoubleCheck.provider(new SwitchingProvider<SoundPreviewManager>(singletonCImpl, 61));
      this.resetMixSettingsUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ResetMixSettingsUseCase>(singletonCImpl, 62));
      this.breathingGuideSettingsStoreProvider = DoubleCheck.provider(new SwitchingProvider<BreathingGuideSettingsStore>(singletonCImpl, 63));
      this.provideBreathingApiProvider = DoubleCheck.provider(new SwitchingProvider<BreathingApiService>(singletonCImpl, 65));
      this.breathingPatternRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BreathingPatternRepository>(singletonCImpl, 64));
      this.audioClipWriterProvider = DoubleCheck.provider(new SwitchingProvider<AudioClipWriter>(singletonCImpl, 67));
      this.sleepAudioPlaybackManagerProvider = DoubleCheck.provider(new SwitchingProvider<SleepAudioPlaybackManager>(singletonCImpl, 66));
      this.sleepRitualRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SleepRitualRepository>(singletonCImpl, 68));
      this.randomCombinationPlaybackLauncherProvider = DoubleCheck.provider(new SwitchingProvider<RandomCombinationPlaybackLauncher>(singletonCImpl, 69));
      this.favoriteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FavoriteRepository>(singletonCImpl, 70));
      this.contentPlaybackLauncherImplProvider = DoubleCheck.provider(new SwitchingProvider<ContentPlaybackLauncherImpl>(singletonCImpl, 71));
      this.homeSleepAssistantSelectionPrefsProvider = DoubleCheck.provider(new SwitchingProvider<HomeSleepAssistantSelectionPrefs>(singletonCImpl, 72));
      this.homeSleepAssistantRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HomeSleepAssistantRepository>(singletonCImpl, 73));
      this.homeTopicRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HomeTopicRepository>(singletonCImpl, 74));
      this.iconfontManagerProvider = DoubleCheck.provider(new SwitchingProvider<IconfontManager>(singletonCImpl, 75));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 76));
      this.payRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PayRepository>(singletonCImpl, 77));
      this.playbackNavigatorImplProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackNavigatorImpl>(singletonCImpl, 79));
      this.playbackSessionControllerImplProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackSessionControllerImpl>(singletonCImpl, 78));
      this.playlistRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaylistRepository>(singletonCImpl, 80));
      this.searchRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SearchRepository>(singletonCImpl, 81));
      this.searchHistoryStoreProvider = DoubleCheck.provider(new SwitchingProvider<SearchHistoryStore>(singletonCImpl, 82));
      this.sessionStateMapperProvider = DoubleCheck.provider(new SwitchingProvider<SessionStateMapper>(singletonCImpl, 83));
      this.notificationArtworkLoaderImplProvider = DoubleCheck.provider(new SwitchingProvider<NotificationArtworkLoaderImpl>(singletonCImpl, 85));
      this.notificationRendererImplProvider = DoubleCheck.provider(new SwitchingProvider<NotificationRendererImpl>(singletonCImpl, 84));
      this.provideSleepMonitorNotificationFactoryProvider = DoubleCheck.provider(new SwitchingProvider<SleepMonitorNotificationFactory>(singletonCImpl, 86));
      // Last binding, id 87; the switch's default case throws for any id outside 0 to 87.
      this.motionSamplerImplProvider = DoubleCheck.provider(new SwitchingProvider<MotionSamplerImpl>(singletonCImpl, 87));
    }

    /**
     * Returns an empty set, so no value is contributed for this Hilt option and Hilt's default
     * behaviour applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Returns a new builder on every call; each retained component built from it shares this
     * singleton but has its own lifecycle provider.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each service gets its own ServiceCImpl built from a new builder, but all services inject
     * from this same singleton.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Entry point the application class calls to receive its fields; it delegates to
     * injectSleepApp2.
     */
    @Override
    public void injectSleepApp(SleepApp sleepApp) {
      injectSleepApp2(sleepApp);
    }

    /**
     * Exposed accessor; calling it forces creation of the whole SleepSessionManager chain if it
     * does not yet exist.
     */
    @Override
    public SleepSessionManager sleepSessionManager() {
      return sleepSessionManagerProvider.get();
    }

    /**
     * Hands out the implementation instance under its interface type, so callers here and injected
     * consumers receive the very same object.
     */
    @Override
    public AudioPlaybackManager audioPlaybackManager() {
      return audioPlaybackManagerImplProvider.get();
    }

    /**
     * Returns the cached settings repository, the same instance WakeAlarmActivity, SleepViewModel
     * and SleepMonitorService are injected with.
     */
    @Override
    public SleepMonitorFeatureSettingsRepository sleepMonitorFeatureSettingsRepository() {
      return sleepMonitorFeatureSettingsRepositoryProvider.get();
    }

    /**
     * Returns the cached media cache; first use builds the HTTP client, API service and database
     * as side effects.
     */
    @Override
    public MediaCacheManager mediaCacheManager() {
      return mediaCacheManagerProvider.get();
    }

    /**
     * Uncached: case 48 and the SleepReportViewModel case each get a separate repository, both
     * wrapping a DAO from the same database.
     */
    private SleepSessionPlayRecordRepository sleepSessionPlayRecordRepository() {
      return new SleepSessionPlayRecordRepository(sleepSessionPlayRecordDao());
    }

    /**
     * Injects four Provider objects, not their values, so injecting the application creates none
     * of the four underlying singletons; each is built the first time the application calls get()
     * on its provider, and later calls return that same cached instance.
     */
    private SleepApp injectSleepApp2(SleepApp instance) {
      SleepApp_MembersInjector.injectAppVisibilityObserverProvider(instance, appVisibilityObserverProvider);
      SleepApp_MembersInjector.injectSleepPlaybackRecorderProvider(instance, sleepPlaybackRecorderProvider);
      SleepApp_MembersInjector.injectLocalStorageMaintenanceProvider(instance, localStorageMaintenanceProvider);
      SleepApp_MembersInjector.injectContentSyncLifecycleObserverProvider(instance, contentSyncLifecycleObserverProvider);
      return instance;
    }

    /**
     * One class serves all 88 singleton bindings: it stores only the component and an id, and the
     * switch in get() decides what to construct. DoubleCheck sits in front of every instance used
     * here, so each case body runs at most once per component in normal use.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Selects which switch case get() runs; fixed at construction and matching the id chosen in
       * initialize().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * Constructs the binding for this id by calling get() on the cached providers it depends on
       * and the uncached helpers for DAOs. The result is cast unchecked to T, so a wrong id
       * pairing shows up as a ClassCastException in whoever receives the value, not here.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case comment names the type it builds. Dependencies resolve depth-first: for
        // example case 1 calls audioPlaybackManagerImplProvider.get(), which runs case 2, which
        // runs case 3, which in turn runs cases 4, 5, 6 and onward until every argument exists.
        switch (id) {
          case 0: // com.jalvirix.rumian.capability.sleepmonitor.lifecycle.AppVisibilityObserver
          // Receives the SleepSessionManager provider itself, deferring that heavy construction
          // until the observer calls get(); the same cached instance is returned then.
          return (T) new AppVisibilityObserver(singletonCImpl.sleepSessionManagerProvider);

          case 1: // com.jalvirix.rumian.capability.playback.session.SleepSessionManager
          // Fourteen arguments: playback manager, mix launcher, wake alarm, three DAOs, four
          // repositories or preparers, media cache, report repository, monitor orchestrator, sound
          // event detector and the monitor service controller. The three DAOs are freshly fetched
          // from the database for this call only.
          return (T) new SleepSessionManager(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.wakeAlarmManagerProvider.get(), singletonCImpl.contentCollectionDao(), singletonCImpl.soundDao(), singletonCImpl.audioDao(), singletonCImpl.contentMentorRepositoryProvider.get(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.contentBackgroundSoundPreparerProvider.get(), singletonCImpl.mediaCacheManagerProvider.get(), singletonCImpl.sleepReportRepositoryProvider.get(), singletonCImpl.sleepMonitorOrchestratorProvider.get(), singletonCImpl.soundEventDetectorProvider.get(), singletonCImpl.sleepMonitorServiceControllerImplProvider.get());

          case 2: // com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManagerImpl
          // Combines the coordinator with the timer, actor and realtime monitor center; building
          // it first builds the coordinator (case 3) and all of its collaborators.
          return (T) new AudioPlaybackManagerImpl(singletonCImpl.playbackCoordinatorImplProvider.get(), singletonCImpl.timerManagerProvider.get(), singletonCImpl.playbackActorProvider.get(), singletonCImpl.sleepRealtimeMonitorCenterProvider.get());

          case 3: // com.jalvirix.rumian.capability.playback.manager.PlaybackCoordinatorImpl
          // Order of arguments must match the constructor; prefs, policy and state store come
          // first, then the three playback controllers, then the runtime controller, each resolved
          // from its own cached provider.
          return (T) new PlaybackCoordinatorImpl(singletonCImpl.playbackPrefsProvider.get(), singletonCImpl.providePlaybackPolicyProvider.get(), singletonCImpl.playbackStateStoreProvider.get(), singletonCImpl.contentPlaybackControllerProvider.get(), singletonCImpl.whiteNoisePlaybackControllerProvider.get(), singletonCImpl.mixCountdownControllerProvider.get(), singletonCImpl.playbackRuntimeControllerProvider.get());

          case 4: // com.jalvirix.rumian.capability.playback.persist.PlaybackPrefs
          // Needs only the application context taken from the module.
          return (T) new PlaybackPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // com.jalvirix.rumian.capability.playback.policy.PlaybackPolicy
          // Obtained from a static module method with no arguments; DoubleCheck still caches the
          // result, so the method runs once.
          return (T) PlayerProvideModule_ProvidePlaybackPolicyFactory.providePlaybackPolicy();

          case 6: // com.jalvirix.rumian.capability.playback.state.PlaybackStateStore
          // Built from the UI state mapper (case 7) and the reducer (case 8); the store is then
          // shared by every controller and the sleep playback recorder.
          return (T) new PlaybackStateStore(singletonCImpl.playbackUiStateMapperProvider.get(), singletonCImpl.playbackReducerProvider.get());

          case 7: // com.jalvirix.rumian.capability.playback.mapper.PlaybackUiStateMapper
          return (T) new PlaybackUiStateMapper();

          case 8: // com.jalvirix.rumian.capability.playback.event.PlaybackReducer
          return (T) new PlaybackReducer();

          case 9: // com.jalvirix.rumian.capability.playback.manager.ContentPlaybackController
          // Uses the same AudioEngine and PlaybackStateStore as the white-noise controller in case
          // 18.
          return (T) new ContentPlaybackController(singletonCImpl.audioEngineProvider.get(), singletonCImpl.playbackStateStoreProvider.get());

          case 10: // com.jalvirix.rumian.capability.playback.engine.AudioEngine
          // Requires the media cache, so the first engine creation triggers case 11 and, through
          // it, the HTTP client, ApiService and database.
          return (T) new AudioEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.mediaCacheManagerProvider.get());

          case 11: // com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
          // Takes the context, the shared OkHttpClient, the ApiService and a freshly fetched media
          // cache DAO.
          return (T) new MediaCacheManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpProvider.get(), singletonCImpl.provideApiProvider.get(), singletonCImpl.mediaCacheDao());

          case 12: // okhttp3.OkHttpClient
          // authInterceptor() makes a new interceptor here; because this case runs once, the
          // client holds exactly one interceptor, built from the cached session and consent
          // managers.
          return (T) NetworkModule_ProvideOkHttpFactory.provideOkHttp(singletonCImpl.authInterceptor(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.jalvirix.rumian.core.network.UserSessionManager
          return (T) new UserSessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.jalvirix.rumian.core.privacy.PrivacyConsentManager
          return (T) new PrivacyConsentManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // com.jalvirix.rumian.core.network.ApiService
          // Derives the ApiService from the shared Retrofit (case 16), which in turn depends on
          // the OkHttp client (case 12).
          return (T) NetworkModule_ProvideApiFactory.provideApi(singletonCImpl.provideRetrofitProvider.get());

          case 16: // retrofit2.Retrofit
          // Wraps the single OkHttpClient; both ApiService and BreathingApiService are created
          // from the instance returned here.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpProvider.get());

          case 17: // com.jalvirix.rumian.core.database.AppDatabase
          // Opens the app database from the application context; every DAO in the graph derives
          // from this one object.
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // com.jalvirix.rumian.capability.playback.manager.WhiteNoisePlaybackController
          // Shares engine, prefs, policy and state store with the content controller and
          // coordinator.
          return (T) new WhiteNoisePlaybackController(singletonCImpl.audioEngineProvider.get(), singletonCImpl.playbackPrefsProvider.get(), singletonCImpl.providePlaybackPolicyProvider.get(), singletonCImpl.playbackStateStoreProvider.get());

          case 19: // com.jalvirix.rumian.capability.playback.manager.MixCountdownController
          return (T) new MixCountdownController(singletonCImpl.playbackStateStoreProvider.get());

          case 20: // com.jalvirix.rumian.capability.playback.manager.PlaybackRuntimeController
          // Links the state store to the foreground controller (case 21) and the history reporter
          // (case 22), whose own chain reaches the play history repository and ApiService.
          return (T) new PlaybackRuntimeController(singletonCImpl.playbackStateStoreProvider.get(), singletonCImpl.playbackForegroundControllerImplProvider.get(), singletonCImpl.playbackHistoryReporterProvider.get());

          case 21: // com.jalvirix.rumian.capability.playback.service.PlaybackForegroundControllerImpl
          return (T) new PlaybackForegroundControllerImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 22: // com.jalvirix.rumian.capability.playback.history.PlaybackHistoryReporter
          // Gets the play history repository and the session manager; the repository is the same
          // cached one PlayHistoryViewModel and SleepAssistantViewModel receive.
          return (T) new PlaybackHistoryReporter(singletonCImpl.playHistoryRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 23: // com.jalvirix.rumian.data.repository.history.PlayHistoryRepository
          // Pairs remote ApiService access with a local history cache DAO.
          return (T) new PlayHistoryRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.playHistoryCacheDao());

          case 24: // com.jalvirix.rumian.capability.alarm.TimerManager
          // Cases 24, 25, 26, 38, 40, 41 and 42 build objects with no constructor arguments, so
          // they never trigger other bindings.
          return (T) new TimerManager();

          case 25: // com.jalvirix.rumian.capability.playback.manager.PlaybackActor
          return (T) new PlaybackActor();

          case 26: // com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
          return (T) new SleepRealtimeMonitorCenter();

          case 27: // com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncherImpl
          // Mix launcher built from the playback manager, two DAOs, media cache, resource
          // repository, user mix repository, session manager and ApiService; it is reused by
          // SleepSessionManager, the navigator and many view models.
          return (T) new MixPlaybackLauncherImpl(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.combinationSoundDao(), singletonCImpl.soundDao(), singletonCImpl.mediaCacheManagerProvider.get(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.userCombinationSoundRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.provideApiProvider.get());

          case 28: // com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
          // Resource repository depends on API, cache, two DAOs, network status and user session;
          // five other singletons and several view models share it.
          return (T) new PlaybackResourceRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.mediaCacheManagerProvider.get(), singletonCImpl.audioDao(), singletonCImpl.playResourceAuthDao(), singletonCImpl.networkStatusProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 29: // com.jalvirix.rumian.core.network.NetworkStatusProvider
          return (T) new NetworkStatusProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 30: // com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository
          return (T) new UserCombinationSoundRepository(singletonCImpl.provideApiProvider.get());

          case 31: // com.jalvirix.rumian.capability.alarm.WakeAlarmManager
          return (T) new WakeAlarmManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // com.jalvirix.rumian.data.repository.content.ContentMentorRepository
          return (T) new ContentMentorRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.contentCollectionDao(), singletonCImpl.contentMentorDao(), singletonCImpl.contentMentorBindingDao(), singletonCImpl.audioDao());

          case 33: // com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
          // Needs the playback manager, sound DAO, background sound and sound sync repositories,
          // resource repository and session manager; ContentPlaybackLauncherImpl,
          // SleepSessionManager and PlayerViewModel all share the one preparer.
          return (T) new ContentBackgroundSoundPreparer(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.soundDao(), singletonCImpl.sleepBackgroundSoundRepositoryProvider.get(), singletonCImpl.soundSyncRepositoryProvider.get(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 34: // com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository
          return (T) new SleepBackgroundSoundRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.sleepBackgroundSoundDao(), singletonCImpl.dataVersionDao());

          case 35: // com.jalvirix.rumian.data.repository.content.SoundSyncRepository
          return (T) new SoundSyncRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.soundDao(), singletonCImpl.soundCategoryRefDao(), singletonCImpl.dataVersionDao());

          case 36: // com.jalvirix.rumian.data.repository.report.SleepReportRepository
          // Receives the database itself as well as seven DAOs, the report engine, the cloud
          // syncer and the retention policy; the engine comes from the uncached helper, but as
          // this case runs once the repository keeps the only engine.
          return (T) new SleepReportRepository(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.sleepSessionDao(), singletonCImpl.sleepReportDao(), singletonCImpl.sleepMonitorSampleDao(), singletonCImpl.sleepMonitorGapDao(), singletonCImpl.sleepSessionRuntimeDao(), singletonCImpl.sleepAudioEventDao(), singletonCImpl.sleepRitualRecordDao(), singletonCImpl.sleepReportEngine(), singletonCImpl.sleepReportCloudSyncerProvider.get(), singletonCImpl.sleepAudioRetentionPolicyProvider.get());

          case 37: // com.jalvirix.rumian.data.repository.report.SleepReportCloudSyncer
          // Uses its own freshly fetched report and audio event DAOs, drawn from the same database
          // as the repository's DAOs.
          return (T) new SleepReportCloudSyncer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sleepReportDao(), singletonCImpl.sleepAudioEventDao(), singletonCImpl.provideApiProvider.get());

          case 38: // com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy
          return (T) new SleepAudioRetentionPolicy();

          case 39: // com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
          // Combines the database and three DAOs with the playback manager, inference engine,
          // placement analyzer, power scheduler and realtime center; SleepSessionManager and
          // SleepMonitorService share this instance.
          return (T) new SleepMonitorOrchestrator(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.sleepMonitorSampleDao(), singletonCImpl.sleepMonitorGapDao(), singletonCImpl.sleepSessionDao(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.sleepInferenceEngineProvider.get(), singletonCImpl.phonePlacementAnalyzerProvider.get(), singletonCImpl.monitorPowerSchedulerProvider.get(), singletonCImpl.sleepRealtimeMonitorCenterProvider.get());

          case 40: // com.jalvirix.rumian.capability.sleepmonitor.collector.SleepInferenceEngine
          return (T) new SleepInferenceEngine();

          case 41: // com.jalvirix.rumian.capability.sleepmonitor.collector.PhonePlacementAnalyzer
          return (T) new PhonePlacementAnalyzer();

          case 42: // com.jalvirix.rumian.capability.sleepmonitor.collector.MonitorPowerScheduler
          return (T) new MonitorPowerScheduler();

          case 43: // com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector
          // Detector built from the classifier (case 44), playback shield (case 45), sound level
          // meter (case 46) and realtime center; the shield's own dependency on the playback
          // manager means this case also builds playback if needed.
          return (T) new SoundEventDetector(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.yamnetSleepSoundClassifierProvider.get(), singletonCImpl.sleepAudioPlaybackShieldProvider.get(), singletonCImpl.environmentalSoundLevelMeterProvider.get(), singletonCImpl.sleepRealtimeMonitorCenterProvider.get());

          case 44: // com.jalvirix.rumian.capability.sleepmonitor.audio.YamnetSleepSoundClassifier
          return (T) new YamnetSleepSoundClassifier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 45: // com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackShield
          // The shield gets the application context and the shared playback manager, the same
          // instance the player UI controls.
          return (T) new SleepAudioPlaybackShield(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 46: // com.jalvirix.rumian.capability.sleepmonitor.audio.EnvironmentalSoundLevelMeter
          return (T) new EnvironmentalSoundLevelMeter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 47: // com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceControllerImpl
          return (T) new SleepMonitorServiceControllerImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // com.jalvirix.rumian.capability.playback.sleeprecord.SleepPlaybackRecorder
          // Ties the session DAO, the shared playback state store and a newly made play record
          // repository together; that repository is separate from the one SleepReportViewModel
          // receives.
          return (T) new SleepPlaybackRecorder(singletonCImpl.sleepSessionDao(), singletonCImpl.playbackStateStoreProvider.get(), singletonCImpl.sleepSessionPlayRecordRepository());

          case 49: // com.jalvirix.rumian.core.database.maintenance.LocalStorageMaintenance
          // Maintenance object working on the database and three monitor-related DAOs; SleepApp
          // reaches it only through its injected provider.
          return (T) new LocalStorageMaintenance(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.sleepMonitorSampleDao(), singletonCImpl.sleepMonitorGapDao(), singletonCImpl.sleepAudioEventDao());

          case 50: // com.jalvirix.rumian.data.repository.content.ContentSyncLifecycleObserver
          // Takes the coordinator's provider, not an instance, so creating the observer leaves the
          // coordinator and its five repositories unbuilt.
          return (T) new ContentSyncLifecycleObserver(singletonCImpl.contentSyncCoordinatorProvider);

          case 51: // com.jalvirix.rumian.data.repository.content.ContentSyncCoordinator
          // First get() builds four content repositories plus the background sound repository, all
          // sharing the ApiService and fresh data-version DAOs.
          return (T) new ContentSyncCoordinator(singletonCImpl.provideApiProvider.get(), singletonCImpl.dataVersionDao(), singletonCImpl.categorySyncRepositoryProvider.get(), singletonCImpl.soundSyncRepositoryProvider.get(), singletonCImpl.sleepBackgroundSoundRepositoryProvider.get(), singletonCImpl.combinationSoundRepositoryProvider.get(), singletonCImpl.contentCollectionRepositoryProvider.get());

          case 52: // com.jalvirix.rumian.data.repository.content.CategorySyncRepository
          return (T) new CategorySyncRepository(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideApiProvider.get(), singletonCImpl.categoryDao(), singletonCImpl.dataVersionDao());

          case 53: // com.jalvirix.rumian.data.repository.content.CombinationSoundRepository
          return (T) new CombinationSoundRepository(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideApiProvider.get(), singletonCImpl.combinationSoundDao(), singletonCImpl.dataVersionDao());

          case 54: // com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
          return (T) new ContentCollectionRepository(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideApiProvider.get(), singletonCImpl.contentCollectionDao(), singletonCImpl.dataVersionDao());

          case 55: // com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository
          return (T) new SleepMonitorFeatureSettingsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 56: // com.jalvirix.rumian.capability.alarm.AlarmRingtonePlayer
          return (T) new AlarmRingtonePlayer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 57: // com.jalvirix.rumian.feature.auth.wechat.WechatAuthManager
          return (T) new WechatAuthManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.privacyConsentManagerProvider.get());

          case 58: // com.jalvirix.rumian.data.repository.alarmreminder.AlarmReminderRepository
          // Alarm reminder repository combining the ApiService with the local store (case 59) and
          // scheduler (case 60), both context-based.
          return (T) new AlarmReminderRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.alarmReminderLocalStoreProvider.get(), singletonCImpl.alarmReminderSchedulerProvider.get());

          case 59: // com.jalvirix.rumian.feature.alarmreminder.AlarmReminderLocalStore
          return (T) new AlarmReminderLocalStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 60: // com.jalvirix.rumian.feature.alarmreminder.AlarmReminderScheduler
          return (T) new AlarmReminderScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 61: // com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager
          // Preview manager shares the sound DAO, resource repository and the main playback
          // manager.
          return (T) new SoundPreviewManager(singletonCImpl.soundDao(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 62: // com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase
          return (T) new ResetMixSettingsUseCase(singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 63: // com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsStore
          return (T) new BreathingGuideSettingsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 64: // com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository
          // Built from the context and the breathing API (case 65), which reuses the same Retrofit
          // as ApiService.
          return (T) new BreathingPatternRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideBreathingApiProvider.get());

          case 65: // com.jalvirix.rumian.core.network.BreathingApiService
          // Created from provideRetrofitProvider.get(), so breathing calls go through the same
          // OkHttpClient and auth interceptor as the main API.
          return (T) NetworkModule_ProvideBreathingApiFactory.provideBreathingApi(singletonCImpl.provideRetrofitProvider.get());

          case 66: // com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackManager
          // Playback manager for recorded sleep audio; it takes the same AudioClipWriter (case 67)
          // that is injected into SleepMonitorService.
          return (T) new SleepAudioPlaybackManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.audioClipWriterProvider.get());

          case 67: // com.jalvirix.rumian.capability.sleepmonitor.audio.AudioClipWriter
          return (T) new AudioClipWriter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 68: // com.jalvirix.rumian.feature.sleep.ritual.SleepRitualRepository
          // Ritual repository uses the context plus the ritual record DAO; the four ritual view
          // models and BreathingSessionViewModel all share this instance.
          return (T) new SleepRitualRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sleepRitualRecordDao());

          case 69: // com.jalvirix.rumian.capability.playback.launcher.RandomCombinationPlaybackLauncher
          return (T) new RandomCombinationPlaybackLauncher(singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 70: // com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
          return (T) new FavoriteRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.favoriteCacheDao(), singletonCImpl.favoriteSyncCursorDao());

          case 71: // com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncherImpl
          // Content launcher combining playback manager, audio DAO, media cache, resource and
          // collection repositories and the background sound preparer.
          return (T) new ContentPlaybackLauncherImpl(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.audioDao(), singletonCImpl.mediaCacheManagerProvider.get(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.contentCollectionRepositoryProvider.get(), singletonCImpl.contentBackgroundSoundPreparerProvider.get());

          case 72: // com.jalvirix.rumian.feature.home.HomeSleepAssistantSelectionPrefs
          return (T) new HomeSleepAssistantSelectionPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 73: // com.jalvirix.rumian.data.repository.home.HomeSleepAssistantRepository
          return (T) new HomeSleepAssistantRepository(singletonCImpl.provideApiProvider.get());

          case 74: // com.jalvirix.rumian.data.repository.home.HomeTopicRepository
          return (T) new HomeTopicRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiProvider.get());

          case 75: // com.jalvirix.rumian.data.repository.iconfont.IconfontManager
          // Both arguments come from uncached helpers, but because this case runs once the manager
          // ends up with a single repository of each kind.
          return (T) new IconfontManager(singletonCImpl.iconfontRepository(), singletonCImpl.iconfontFontRepository());

          case 76: // com.jalvirix.rumian.data.repository.auth.AuthRepository
          return (T) new AuthRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 77: // com.jalvirix.rumian.data.repository.membership.PayRepository
          return (T) new PayRepository(singletonCImpl.provideApiProvider.get());

          case 78: // com.jalvirix.rumian.capability.playback.session.PlaybackSessionControllerImpl
          // Needs the navigator (case 79), which itself needs the content and mix launchers, so
          // creating this controller can build both launchers.
          return (T) new PlaybackSessionControllerImpl(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.playbackNavigatorImplProvider.get());

          case 79: // com.jalvirix.rumian.capability.playback.session.PlaybackNavigatorImpl
          // Uses the same playback manager and launchers as the rest of the graph, so navigation
          // acts on the shared session.
          return (T) new PlaybackNavigatorImpl(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get());

          case 80: // com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
          return (T) new PlaylistRepository(singletonCImpl.provideApiProvider.get(), singletonCImpl.playlistCacheDao(), singletonCImpl.playlistDetailCacheDao());

          case 81: // com.jalvirix.rumian.data.repository.search.SearchRepository
          return (T) new SearchRepository(singletonCImpl.provideApiProvider.get());

          case 82: // com.jalvirix.rumian.feature.search.SearchHistoryStore
          return (T) new SearchHistoryStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 83: // com.jalvirix.rumian.capability.playback.session.SessionStateMapper
          return (T) new SessionStateMapper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 84: // com.jalvirix.rumian.capability.playback.service.NotificationRendererImpl
          // Renderer wraps the artwork loader built in case 85.
          return (T) new NotificationRendererImpl(singletonCImpl.notificationArtworkLoaderImplProvider.get());

          case 85: // com.jalvirix.rumian.capability.playback.service.NotificationArtworkLoaderImpl
          return (T) new NotificationArtworkLoaderImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 86: // com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorNotificationFactory
          // Built by a static module method from the context; the cached result is injected into
          // SleepMonitorService.
          return (T) SleepMonitorProvideModule_ProvideSleepMonitorNotificationFactoryFactory.provideSleepMonitorNotificationFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 87: // com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSamplerImpl
          return (T) new MotionSamplerImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Any id outside 0 to 87 reaches here and throws AssertionError carrying the bad id,
          // which indicates a mismatch between initialize() and this switch.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for a retained-activity component. The SavedStateHandleHolder is mandatory; build()
   * refuses to run without it.
   */
  private static final class ActivityRetainedCBuilder implements SleepApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      // Rejects null immediately; returns this for chaining.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public SleepApp_HiltComponents.ActivityRetainedC build() {
      // Throws if the holder was not supplied, then creates a new retained component tied to the
      // shared singleton.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Survives configuration changes of its activity; it provides only ActivityRetainedLifecycle and
   * serves as the parent for activity and view model components.
   */
  private static final class ActivityRetainedCImpl extends SleepApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Cached per retained component, so every activity component built from this parent sees one
     * lifecycle object.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // Wires the single provider; nothing is built here.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Uses id 0, the only case this component's SwitchingProvider knows.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new activity builder, but all resulting activity components share this
      // retained component and the singleton.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the cached lifecycle; the first call builds it through the static lifecycle module
      // method.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same switch technique as the singleton's provider, scoped to this component and holding
     * references to both the singleton and this retained component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Built by a static lifecycle module method with no arguments; the outer DoubleCheck
          // keeps it to one per retained component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Only id 0 is valid; anything else throws with the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for an activity component; the activity must be given before build().
   */
  private static final class ActivityCBuilder implements SleepApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null activity is rejected at once.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public SleepApp_HiltComponents.ActivityC build() {
      // Throws if activity() was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Activity-level component. It holds no cached bindings of its own; it supplies the view model
   * key map and factory, builds fragment and view children, and injects three activity types from
   * singleton providers.
   */
  private static final class ActivityCImpl extends SleepApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Returns a new factory each call, pairing the view model key map with a new ViewModelCBuilder
     * tied to the retained component, so view models outlive this activity component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Lists 36 view model classes known to this graph, keyed by fully qualified class-name
     * strings; lookups by Class are matched against those names, so a renamed class must match its
     * string in LazyClassKeyProvider.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Expected size 36 equals the number of entries put below and the number of view model
      // switch cases.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(36)
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_alarmreminder_AlarmReminderViewModel, AlarmReminderViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_AppRootViewModel, AppRootViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_navigation_AuthGateViewModel, AuthGateViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_bottomplayer_BottomPlayerViewModel, BottomPlayerViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_breathing_BreathingGuideSettingsViewModel, BreathingGuideSettingsViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_breathing_BreathingSessionViewModel, BreathingSessionViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_breathing_BreathingSetupViewModel, BreathingSetupViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_discover_DiscoverViewModel, DiscoverViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_favorite_FavoriteViewModel, FavoriteViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_home_HomeViewModel, HomeViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_sync_IconfontStartupViewModel, IconfontStartupViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_auth_LoginViewModel, LoginViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_meditation_MeditationDetailViewModel, MeditationDetailViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_membership_MemberPayViewModel, MemberPayViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_membership_MyOrderViewModel, MyOrderViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_history_PlayHistoryViewModel, PlayHistoryViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_player_PlayerViewModel, PlayerViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_playlist_detail_PlaylistDetailViewModel, PlaylistDetailViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_playlist_list_PlaylistViewModel, PlaylistViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_profile_ProfileDetailViewModel, ProfileDetailViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_profile_ProfileViewModel, ProfileViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_recommendation_RecommendMoreViewModel, RecommendMoreViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_search_SearchViewModel, SearchViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_assistant_SleepAssistantViewModel, SleepAssistantViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_report_SleepPeriodReportViewModel, SleepPeriodReportViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_record_SleepRecordSetupViewModel, SleepRecordSetupViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_report_SleepReportListViewModel, SleepReportListViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_report_SleepReportViewModel, SleepReportViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualFlowViewModel, SleepRitualFlowViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualHomeViewModel, SleepRitualHomeViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualSetupViewModel, SleepRitualSetupViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualTimerViewModel, SleepRitualTimerViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_SleepViewModel, SleepViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_sync_SoundSyncViewModel, SoundSyncViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_story_StoryDetailViewModel, StoryDetailViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_topic_TopicDetailViewModel, TopicDetailViewModel_HiltModules.KeyModule.provide())
          .build());
    }

    /**
     * Each call creates a fresh view model builder bound to the same retained component.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * New fragment builder per call, carrying this activity component as the fragment's parent.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * New view builder per call; views built from it have no bindings of their own and reach
     * everything through their parents.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Delegates to the private injector, which sets one field.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Delegates to injectWakeAlarmActivity2, which hands the activity three singletons.
     */
    @Override
    public void injectWakeAlarmActivity(WakeAlarmActivity wakeAlarmActivity) {
      injectWakeAlarmActivity2(wakeAlarmActivity);
    }

    /**
     * Delegates to injectWXEntryActivity2, which supplies the auth manager and consent manager.
     */
    @Override
    public void injectWXEntryActivity(WXEntryActivity wXEntryActivity) {
      injectWXEntryActivity2(wXEntryActivity);
    }

    /**
     * Only the consent manager is injected; it is the same instance used by the AuthInterceptor
     * and LoginViewModel.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectPrivacyConsentManager(instance, singletonCImpl.privacyConsentManagerProvider.get());
      return instance;
    }

    /**
     * Requesting the session manager here forces the whole SleepSessionManager chain to be built
     * if this activity is the first to need it.
     */
    private WakeAlarmActivity injectWakeAlarmActivity2(WakeAlarmActivity instance) {
      WakeAlarmActivity_MembersInjector.injectAlarmRingtonePlayer(instance, singletonCImpl.alarmRingtonePlayerProvider.get());
      WakeAlarmActivity_MembersInjector.injectSleepSessionManager(instance, singletonCImpl.sleepSessionManagerProvider.get());
      WakeAlarmActivity_MembersInjector.injectSleepMonitorSettingsRepository(instance, singletonCImpl.sleepMonitorFeatureSettingsRepositoryProvider.get());
      return instance;
    }

    /**
     * Injects the auth manager and the same consent manager shared with MainActivity and the HTTP
     * client.
     */
    private WXEntryActivity injectWXEntryActivity2(WXEntryActivity instance) {
      WXEntryActivity_MembersInjector.injectWechatAuthManager(instance, singletonCImpl.wechatAuthManagerProvider.get());
      WXEntryActivity_MembersInjector.injectPrivacyConsentManager(instance, singletonCImpl.privacyConsentManagerProvider.get());
      return instance;
    }

    /**
     * Collects the two inputs every view model component requires: a SavedStateHandle and a
     * ViewModelLifecycle.
     */
    private static final class ViewModelCBuilder implements SleepApp_HiltComponents.ViewModelC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private SavedStateHandle savedStateHandle;

      private ViewModelLifecycle viewModelLifecycle;

      private ViewModelCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        // Null handles are rejected immediately.
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      @Override
      public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        // Null lifecycles are rejected immediately.
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
      }

      /**
       * Both requirement checks must pass, so forgetting either input throws before any view model
       * can be made.
       */
      @Override
      public SleepApp_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
      }
    }

    /**
     * Builder for a view component with the activity as parent; requires a non-null View.
     */
    private static final class ViewCBuilder implements SleepApp_HiltComponents.ViewC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private View view;

      private ViewCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
      }

      @Override
      public ViewCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      @Override
      public SleepApp_HiltComponents.ViewC build() {
        // Throws if no view was provided.
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
      }
    }

    /**
     * Builder for a fragment component; the fragment argument is mandatory.
     */
    private static final class FragmentCBuilder implements SleepApp_HiltComponents.FragmentC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private Fragment fragment;

      private FragmentCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
      }

      @Override
      public FragmentCBuilder fragment(Fragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      @Override
      public SleepApp_HiltComponents.FragmentC build() {
        // Throws if no fragment was provided, otherwise creates a component nested under this
        // activity.
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
      }
    }

    /**
     * Builder for views created inside a fragment; it carries all four parent references so the
     * view component can reach any level.
     */
    private static final class ViewWithFragmentCBuilder implements SleepApp_HiltComponents.ViewWithFragmentC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private View view;

      private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;
      }

      @Override
      public ViewWithFragmentCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      @Override
      public SleepApp_HiltComponents.ViewWithFragmentC build() {
        // Throws if the view is missing.
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
      }
    }

    /**
     * Holds parent references only; it adds no bindings, so anything requested here resolves
     * through the activity and singleton components.
     */
    private static final class ViewCImpl extends SleepApp_HiltComponents.ViewC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final ViewCImpl viewCImpl = this;

      private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ActivityCImpl activityCImpl, View viewParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;


      }
    }

    /**
     * Fragment component: it delegates view model factory lookups to its activity and can build
     * view-with-fragment children.
     */
    private static final class FragmentCImpl extends SleepApp_HiltComponents.FragmentC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl = this;

      private FragmentCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          Fragment fragmentParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;


      }

      /**
       * Uses the activity's factory, so fragments resolve view models against the same 36 keys and
       * the same retained component as the activity.
       */
      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return activityCImpl.getHiltInternalFactoryFactory();
      }

      /**
       * Each call creates a new builder with this fragment component as the direct parent.
       */
      @Override
      public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
      }
    }

    /**
     * Holds references to all its parents and adds no bindings of its own.
     */
    private static final class ViewWithFragmentCImpl extends SleepApp_HiltComponents.ViewWithFragmentC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

      private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl, View viewParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;


      }
    }

    /**
     * Supplies the class-name strings used as map keys in getViewModelKeys; each string must equal
     * the fully qualified name of its view model class.
     */
    private static final class LazyClassKeyProvider {
      /**
       * One static name per view model; the same 36 names appear in ViewModelCImpl's own
       * LazyClassKeyProvider, and both copies must stay in step with the classes.
       */
      static String com_jalvirix_rumian_app_AppRootViewModel = "com.jalvirix.rumian.app.AppRootViewModel";

      static String com_jalvirix_rumian_app_bottomplayer_BottomPlayerViewModel = "com.jalvirix.rumian.app.bottomplayer.BottomPlayerViewModel";

      static String com_jalvirix_rumian_app_navigation_AuthGateViewModel = "com.jalvirix.rumian.app.navigation.AuthGateViewModel";

      static String com_jalvirix_rumian_app_sync_IconfontStartupViewModel = "com.jalvirix.rumian.app.sync.IconfontStartupViewModel";

      static String com_jalvirix_rumian_app_sync_SoundSyncViewModel = "com.jalvirix.rumian.app.sync.SoundSyncViewModel";

      static String com_jalvirix_rumian_feature_alarmreminder_AlarmReminderViewModel = "com.jalvirix.rumian.feature.alarmreminder.AlarmReminderViewModel";

      static String com_jalvirix_rumian_feature_auth_LoginViewModel = "com.jalvirix.rumian.feature.auth.LoginViewModel";

      static String com_jalvirix_rumian_feature_breathing_BreathingGuideSettingsViewModel = "com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsViewModel";

      static String com_jalvirix_rumian_feature_breathing_BreathingSessionViewModel = "com.jalvirix.rumian.feature.breathing.BreathingSessionViewModel";

      static String com_jalvirix_rumian_feature_breathing_BreathingSetupViewModel = "com.jalvirix.rumian.feature.breathing.BreathingSetupViewModel";

      static String com_jalvirix_rumian_feature_discover_DiscoverViewModel = "com.jalvirix.rumian.feature.discover.DiscoverViewModel";

      static String com_jalvirix_rumian_feature_favorite_FavoriteViewModel = "com.jalvirix.rumian.feature.favorite.FavoriteViewModel";

      static String com_jalvirix_rumian_feature_history_PlayHistoryViewModel = "com.jalvirix.rumian.feature.history.PlayHistoryViewModel";

      static String com_jalvirix_rumian_feature_home_HomeViewModel = "com.jalvirix.rumian.feature.home.HomeViewModel";

      static String com_jalvirix_rumian_feature_meditation_MeditationDetailViewModel = "com.jalvirix.rumian.feature.meditation.MeditationDetailViewModel";

      static String com_jalvirix_rumian_feature_membership_MemberPayViewModel = "com.jalvirix.rumian.feature.membership.MemberPayViewModel";

      static String com_jalvirix_rumian_feature_membership_MyOrderViewModel = "com.jalvirix.rumian.feature.membership.MyOrderViewModel";

      static String com_jalvirix_rumian_feature_player_PlayerViewModel = "com.jalvirix.rumian.feature.player.PlayerViewModel";

      static String com_jalvirix_rumian_feature_playlist_detail_PlaylistDetailViewModel = "com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailViewModel";

      static String com_jalvirix_rumian_feature_playlist_list_PlaylistViewModel = "com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel";

      static String com_jalvirix_rumian_feature_profile_ProfileDetailViewModel = "com.jalvirix.rumian.feature.profile.ProfileDetailViewModel";

      static String com_jalvirix_rumian_feature_profile_ProfileViewModel = "com.jalvirix.rumian.feature.profile.ProfileViewModel";

      static String com_jalvirix_rumian_feature_recommendation_RecommendMoreViewModel = "com.jalvirix.rumian.feature.recommendation.RecommendMoreViewModel";

      static String com_jalvirix_rumian_feature_search_SearchViewModel = "com.jalvirix.rumian.feature.search.SearchViewModel";

      static String com_jalvirix_rumian_feature_sleep_SleepViewModel = "com.jalvirix.rumian.feature.sleep.SleepViewModel";

      static String com_jalvirix_rumian_feature_sleep_assistant_SleepAssistantViewModel = "com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantViewModel";

      static String com_jalvirix_rumian_feature_sleep_record_SleepRecordSetupViewModel = "com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel";

      static String com_jalvirix_rumian_feature_sleep_report_SleepPeriodReportViewModel = "com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel";

      static String com_jalvirix_rumian_feature_sleep_report_SleepReportListViewModel = "com.jalvirix.rumian.feature.sleep.report.SleepReportListViewModel";

      static String com_jalvirix_rumian_feature_sleep_report_SleepReportViewModel = "com.jalvirix.rumian.feature.sleep.report.SleepReportViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualFlowViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualHomeViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualSetupViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualTimerViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerViewModel";

      static String com_jalvirix_rumian_feature_story_StoryDetailViewModel = "com.jalvirix.rumian.feature.story.StoryDetailViewModel";

      static String com_jalvirix_rumian_feature_topic_TopicDetailViewModel = "com.jalvirix.rumian.feature.topic.TopicDetailViewModel";

      AppRootViewModel com_jalvirix_rumian_app_AppRootViewModel2;

      BottomPlayerViewModel com_jalvirix_rumian_app_bottomplayer_BottomPlayerViewModel2;

      AuthGateViewModel com_jalvirix_rumian_app_navigation_AuthGateViewModel2;

      IconfontStartupViewModel com_jalvirix_rumian_app_sync_IconfontStartupViewModel2;

      SoundSyncViewModel com_jalvirix_rumian_app_sync_SoundSyncViewModel2;

      AlarmReminderViewModel com_jalvirix_rumian_feature_alarmreminder_AlarmReminderViewModel2;

      LoginViewModel com_jalvirix_rumian_feature_auth_LoginViewModel2;

      BreathingGuideSettingsViewModel com_jalvirix_rumian_feature_breathing_BreathingGuideSettingsViewModel2;

      BreathingSessionViewModel com_jalvirix_rumian_feature_breathing_BreathingSessionViewModel2;

      BreathingSetupViewModel com_jalvirix_rumian_feature_breathing_BreathingSetupViewModel2;

      DiscoverViewModel com_jalvirix_rumian_feature_discover_DiscoverViewModel2;

      FavoriteViewModel com_jalvirix_rumian_feature_favorite_FavoriteViewModel2;

      PlayHistoryViewModel com_jalvirix_rumian_feature_history_PlayHistoryViewModel2;

      HomeViewModel com_jalvirix_rumian_feature_home_HomeViewModel2;

      MeditationDetailViewModel com_jalvirix_rumian_feature_meditation_MeditationDetailViewModel2;

      MemberPayViewModel com_jalvirix_rumian_feature_membership_MemberPayViewModel2;

      MyOrderViewModel com_jalvirix_rumian_feature_membership_MyOrderViewModel2;

      PlayerViewModel com_jalvirix_rumian_feature_player_PlayerViewModel2;

      PlaylistDetailViewModel com_jalvirix_rumian_feature_playlist_detail_PlaylistDetailViewModel2;

      PlaylistViewModel com_jalvirix_rumian_feature_playlist_list_PlaylistViewModel2;

      ProfileDetailViewModel com_jalvirix_rumian_feature_profile_ProfileDetailViewModel2;

      ProfileViewModel com_jalvirix_rumian_feature_profile_ProfileViewModel2;

      RecommendMoreViewModel com_jalvirix_rumian_feature_recommendation_RecommendMoreViewModel2;

      SearchViewModel com_jalvirix_rumian_feature_search_SearchViewModel2;

      SleepViewModel com_jalvirix_rumian_feature_sleep_SleepViewModel2;

      SleepAssistantViewModel com_jalvirix_rumian_feature_sleep_assistant_SleepAssistantViewModel2;

      SleepRecordSetupViewModel com_jalvirix_rumian_feature_sleep_record_SleepRecordSetupViewModel2;

      SleepPeriodReportViewModel com_jalvirix_rumian_feature_sleep_report_SleepPeriodReportViewModel2;

      SleepReportListViewModel com_jalvirix_rumian_feature_sleep_report_SleepReportListViewModel2;

      SleepReportViewModel com_jalvirix_rumian_feature_sleep_report_SleepReportViewModel2;

      SleepRitualFlowViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualFlowViewModel2;

      SleepRitualHomeViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualHomeViewModel2;

      SleepRitualSetupViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualSetupViewModel2;

      SleepRitualTimerViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualTimerViewModel2;

      StoryDetailViewModel com_jalvirix_rumian_feature_story_StoryDetailViewModel2;

      TopicDetailViewModel com_jalvirix_rumian_feature_topic_TopicDetailViewModel2;
    }
  }

  /**
   * View model component: one per view model creation request. Its providers are not wrapped in
   * DoubleCheck, so every get() builds a new view model from singleton dependencies plus, for two
   * view models, this component's SavedStateHandle.
   */
  private static final class ViewModelCImpl extends SleepApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Kept because RecommendMoreViewModel and TopicDetailViewModel receive it in their
     * constructors; it belongs to this component, so each view model sees its own handle.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * The 36 provider fields below are plain SwitchingProviders, so nothing caches their results
     * inside this component.
     */
    private Provider<AlarmReminderViewModel> alarmReminderViewModelProvider;

    private Provider<AppRootViewModel> appRootViewModelProvider;

    private Provider<AuthGateViewModel> authGateViewModelProvider;

    private Provider<BottomPlayerViewModel> bottomPlayerViewModelProvider;

    private Provider<BreathingGuideSettingsViewModel> breathingGuideSettingsViewModelProvider;

    private Provider<BreathingSessionViewModel> breathingSessionViewModelProvider;

    private Provider<BreathingSetupViewModel> breathingSetupViewModelProvider;

    private Provider<DiscoverViewModel> discoverViewModelProvider;

    private Provider<FavoriteViewModel> favoriteViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<IconfontStartupViewModel> iconfontStartupViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MeditationDetailViewModel> meditationDetailViewModelProvider;

    private Provider<MemberPayViewModel> memberPayViewModelProvider;

    private Provider<MyOrderViewModel> myOrderViewModelProvider;

    private Provider<PlayHistoryViewModel> playHistoryViewModelProvider;

    private Provider<PlayerViewModel> playerViewModelProvider;

    private Provider<PlaylistDetailViewModel> playlistDetailViewModelProvider;

    private Provider<PlaylistViewModel> playlistViewModelProvider;

    private Provider<ProfileDetailViewModel> profileDetailViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<RecommendMoreViewModel> recommendMoreViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<SleepAssistantViewModel> sleepAssistantViewModelProvider;

    private Provider<SleepPeriodReportViewModel> sleepPeriodReportViewModelProvider;

    private Provider<SleepRecordSetupViewModel> sleepRecordSetupViewModelProvider;

    private Provider<SleepReportListViewModel> sleepReportListViewModelProvider;

    private Provider<SleepReportViewModel> sleepReportViewModelProvider;

    private Provider<SleepRitualFlowViewModel> sleepRitualFlowViewModelProvider;

    private Provider<SleepRitualHomeViewModel> sleepRitualHomeViewModelProvider;

    private Provider<SleepRitualSetupViewModel> sleepRitualSetupViewModelProvider;

    private Provider<SleepRitualTimerViewModel> sleepRitualTimerViewModelProvider;

    private Provider<SleepViewModel> sleepViewModelProvider;

    private Provider<SoundSyncViewModel> soundSyncViewModelProvider;

    private Provider<StoryDetailViewModel> storyDetailViewModelProvider;

    private Provider<TopicDetailViewModel> topicDetailViewModelProvider;

    /**
     * Stores the handle before initialize() so the switch cases can read it; the other parents are
     * stored for the providers.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Assigns ids 0 to 35 in alphabetical order of the view model type; each id must match the
     * case that builds that type.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.alarmReminderViewModelProvider = new SwitchingProvider<AlarmReminderViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.appRootViewModelProvider = new SwitchingProvider<AppRootViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.authGateViewModelProvider = new SwitchingProvider<AuthGateViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.bottomPlayerViewModelProvider = new SwitchingProvider<BottomPlayerViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.breathingGuideSettingsViewModelProvider = new SwitchingProvider<BreathingGuideSettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.breathingSessionViewModelProvider = new SwitchingProvider<BreathingSessionViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.breathingSetupViewModelProvider = new SwitchingProvider<BreathingSetupViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.discoverViewModelProvider = new SwitchingProvider<DiscoverViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.favoriteViewModelProvider = new SwitchingProvider<FavoriteViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.homeViewModelProvider = new SwitchingProvider<HomeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.iconfontStartupViewModelProvider = new SwitchingProvider<IconfontStartupViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.loginViewModelProvider = new SwitchingProvider<LoginViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.meditationDetailViewModelProvider = new SwitchingProvider<MeditationDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.memberPayViewModelProvider = new SwitchingProvider<MemberPayViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.myOrderViewModelProvider = new SwitchingProvider<MyOrderViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.playHistoryViewModelProvider = new SwitchingProvider<PlayHistoryViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.playerViewModelProvider = new SwitchingProvider<PlayerViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.playlistDetailViewModelProvider = new SwitchingProvider<PlaylistDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.playlistViewModelProvider = new SwitchingProvider<PlaylistViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.profileDetailViewModelProvider = new SwitchingProvider<ProfileDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.profileViewModelProvider = new SwitchingProvider<ProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.recommendMoreViewModelProvider = new SwitchingProvider<RecommendMoreViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.searchViewModelProvider = new SwitchingProvider<SearchViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.sleepAssistantViewModelProvider = new SwitchingProvider<SleepAssistantViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.sleepPeriodReportViewModelProvider = new SwitchingProvider<SleepPeriodReportViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.sleepRecordSetupViewModelProvider = new SwitchingProvider<SleepRecordSetupViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.sleepReportListViewModelProvider = new SwitchingProvider<SleepReportListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.sleepReportViewModelProvider = new SwitchingProvider<SleepReportViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.sleepRitualFlowViewModelProvider = new SwitchingProvider<SleepRitualFlowViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.sleepRitualHomeViewModelProvider = new SwitchingProvider<SleepRitualHomeViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.sleepRitualSetupViewModelProvider = new SwitchingProvider<SleepRitualSetupViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.sleepRitualTimerViewModelProvider = new SwitchingProvider<SleepRitualTimerViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.sleepViewModelProvider = new SwitchingProvider<SleepViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.soundSyncViewModelProvider = new SwitchingProvider<SoundSyncViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.storyDetailViewModelProvider = new SwitchingProvider<StoryDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.topicDetailViewModelProvider = new SwitchingProvider<TopicDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
    }

    /**
     * Maps each view model class name to its provider; the raw Provider casts let the typed
     * providers fit a map of ViewModel providers. The entry order matches getViewModelKeys, and
     * the keys must match those 36 names.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(36)
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_alarmreminder_AlarmReminderViewModel, ((Provider) alarmReminderViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_AppRootViewModel, ((Provider) appRootViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_navigation_AuthGateViewModel, ((Provider) authGateViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_bottomplayer_BottomPlayerViewModel, ((Provider) bottomPlayerViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_breathing_BreathingGuideSettingsViewModel, ((Provider) breathingGuideSettingsViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_breathing_BreathingSessionViewModel, ((Provider) breathingSessionViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_breathing_BreathingSetupViewModel, ((Provider) breathingSetupViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_discover_DiscoverViewModel, ((Provider) discoverViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_favorite_FavoriteViewModel, ((Provider) favoriteViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_home_HomeViewModel, ((Provider) homeViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_sync_IconfontStartupViewModel, ((Provider) iconfontStartupViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_auth_LoginViewModel, ((Provider) loginViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_meditation_MeditationDetailViewModel, ((Provider) meditationDetailViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_membership_MemberPayViewModel, ((Provider) memberPayViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_membership_MyOrderViewModel, ((Provider) myOrderViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_history_PlayHistoryViewModel, ((Provider) playHistoryViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_player_PlayerViewModel, ((Provider) playerViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_playlist_detail_PlaylistDetailViewModel, ((Provider) playlistDetailViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_playlist_list_PlaylistViewModel, ((Provider) playlistViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_profile_ProfileDetailViewModel, ((Provider) profileDetailViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_profile_ProfileViewModel, ((Provider) profileViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_recommendation_RecommendMoreViewModel, ((Provider) recommendMoreViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_search_SearchViewModel, ((Provider) searchViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_assistant_SleepAssistantViewModel, ((Provider) sleepAssistantViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_report_SleepPeriodReportViewModel, ((Provider) sleepPeriodReportViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_record_SleepRecordSetupViewModel, ((Provider) sleepRecordSetupViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_report_SleepReportListViewModel, ((Provider) sleepReportListViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_report_SleepReportViewModel, ((Provider) sleepReportViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualFlowViewModel, ((Provider) sleepRitualFlowViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualHomeViewModel, ((Provider) sleepRitualHomeViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualSetupViewModel, ((Provider) sleepRitualSetupViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_ritual_SleepRitualTimerViewModel, ((Provider) sleepRitualTimerViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_sleep_SleepViewModel, ((Provider) sleepViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_app_sync_SoundSyncViewModel, ((Provider) soundSyncViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_story_StoryDetailViewModel, ((Provider) storyDetailViewModelProvider))
          .put(LazyClassKeyProvider.com_jalvirix_rumian_feature_topic_TopicDetailViewModel, ((Provider) topicDetailViewModelProvider))
          .build());
    }

    /**
     * Empty map: none of these 36 view models is built through assisted injection.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Same switch technique as the singleton, but without caching; every get() runs the case and
     * returns a new instance.
     */
    @SuppressWarnings("unchecked")
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        // Each case creates a new view model while its dependencies come from singleton providers,
        // so two view models of the same class share all their repositories and managers.
        switch (id) {
          case 0: // com.jalvirix.rumian.feature.alarmreminder.AlarmReminderViewModel
          return (T) new AlarmReminderViewModel(singletonCImpl.alarmReminderRepositoryProvider.get());

          case 1: // com.jalvirix.rumian.app.AppRootViewModel
          // Receives SleepSessionManager as a provider rather than an instance, so creating this
          // view model does not build the session manager; the other three arguments are resolved
          // immediately.
          return (T) new AppRootViewModel(singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.sleepSessionManagerProvider, singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.soundPreviewManagerProvider.get());

          case 2: // com.jalvirix.rumian.app.navigation.AuthGateViewModel
          return (T) new AuthGateViewModel(singletonCImpl.userSessionManagerProvider.get());

          case 3: // com.jalvirix.rumian.app.bottomplayer.BottomPlayerViewModel
          // Gets the shared playback manager plus two fresh DAOs, the collection repository and
          // the reset use case.
          return (T) new BottomPlayerViewModel(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.combinationSoundDao(), singletonCImpl.audioDao(), singletonCImpl.contentCollectionRepositoryProvider.get(), singletonCImpl.resetMixSettingsUseCaseProvider.get());

          case 4: // com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsViewModel
          return (T) new BreathingGuideSettingsViewModel(singletonCImpl.breathingGuideSettingsStoreProvider.get());

          case 5: // com.jalvirix.rumian.feature.breathing.BreathingSessionViewModel
          // Draws on breathing, playback, recorded sleep audio, ritual and guide-settings
          // singletons, so a breathing session can affect the same playback and ritual state as
          // other screens.
          return (T) new BreathingSessionViewModel(singletonCImpl.breathingPatternRepositoryProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.sleepAudioPlaybackManagerProvider.get(), singletonCImpl.sleepRitualRepositoryProvider.get(), singletonCImpl.breathingGuideSettingsStoreProvider.get());

          case 6: // com.jalvirix.rumian.feature.breathing.BreathingSetupViewModel
          return (T) new BreathingSetupViewModel(singletonCImpl.breathingPatternRepositoryProvider.get(), singletonCImpl.breathingGuideSettingsStoreProvider.get());

          case 7: // com.jalvirix.rumian.feature.discover.DiscoverViewModel
          // Fifteen arguments, the largest dependency list among the view models after
          // PlayerViewModel; resolving them can build most of the content and playback graph on
          // first use.
          return (T) new DiscoverViewModel(singletonCImpl.categoryDao(), singletonCImpl.soundDao(), singletonCImpl.categorySyncRepositoryProvider.get(), singletonCImpl.soundSyncRepositoryProvider.get(), singletonCImpl.sleepBackgroundSoundRepositoryProvider.get(), singletonCImpl.combinationSoundRepositoryProvider.get(), singletonCImpl.contentCollectionRepositoryProvider.get(), singletonCImpl.breathingPatternRepositoryProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.randomCombinationPlaybackLauncherProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.soundPreviewManagerProvider.get(), singletonCImpl.mediaCacheManagerProvider.get(), singletonCImpl.networkStatusProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 8: // com.jalvirix.rumian.feature.favorite.FavoriteViewModel
          return (T) new FavoriteViewModel(singletonCImpl.favoriteRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.networkStatusProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 9: // com.jalvirix.rumian.feature.home.HomeViewModel
          return (T) new HomeViewModel(singletonCImpl.sleepSessionManagerProvider.get(), singletonCImpl.homeSleepAssistantSelectionPrefsProvider.get(), singletonCImpl.homeSleepAssistantRepositoryProvider.get(), singletonCImpl.homeTopicRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get());

          case 10: // com.jalvirix.rumian.app.sync.IconfontStartupViewModel
          return (T) new IconfontStartupViewModel(singletonCImpl.iconfontManagerProvider.get());

          case 11: // com.jalvirix.rumian.feature.auth.LoginViewModel
          return (T) new LoginViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.wechatAuthManagerProvider.get(), singletonCImpl.privacyConsentManagerProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 12: // com.jalvirix.rumian.feature.meditation.MeditationDetailViewModel
          return (T) new MeditationDetailViewModel(singletonCImpl.contentCollectionRepositoryProvider.get(), singletonCImpl.contentMentorRepositoryProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.favoriteRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 13: // com.jalvirix.rumian.feature.membership.MemberPayViewModel
          // Only view model here that also takes the application context, fetched from the module
          // at creation time.
          return (T) new MemberPayViewModel(singletonCImpl.payRepositoryProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.networkStatusProvider.get(), singletonCImpl.userSessionManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.jalvirix.rumian.feature.membership.MyOrderViewModel
          return (T) new MyOrderViewModel(singletonCImpl.payRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.networkStatusProvider.get());

          case 15: // com.jalvirix.rumian.feature.history.PlayHistoryViewModel
          return (T) new PlayHistoryViewModel(singletonCImpl.playHistoryRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.networkStatusProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.soundDao());

          case 16: // com.jalvirix.rumian.feature.player.PlayerViewModel
          // Eighteen dependencies spanning playback, content, favourites, playlists and mixes;
          // three DAOs are fetched fresh for this instance.
          return (T) new PlayerViewModel(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.playbackSessionControllerImplProvider.get(), singletonCImpl.combinationSoundDao(), singletonCImpl.soundDao(), singletonCImpl.audioDao(), singletonCImpl.contentCollectionRepositoryProvider.get(), singletonCImpl.mediaCacheManagerProvider.get(), singletonCImpl.playbackResourceRepositoryProvider.get(), singletonCImpl.sleepBackgroundSoundRepositoryProvider.get(), singletonCImpl.soundSyncRepositoryProvider.get(), singletonCImpl.favoriteRepositoryProvider.get(), singletonCImpl.userCombinationSoundRepositoryProvider.get(), singletonCImpl.playlistRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.combinationSoundRepositoryProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.contentBackgroundSoundPreparerProvider.get(), singletonCImpl.resetMixSettingsUseCaseProvider.get());

          case 17: // com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailViewModel
          return (T) new PlaylistDetailViewModel(singletonCImpl.playlistRepositoryProvider.get(), singletonCImpl.favoriteRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 18: // com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel
          return (T) new PlaylistViewModel(singletonCImpl.playlistRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 19: // com.jalvirix.rumian.feature.profile.ProfileDetailViewModel
          return (T) new ProfileDetailViewModel(singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.mediaCacheManagerProvider.get());

          case 20: // com.jalvirix.rumian.feature.profile.ProfileViewModel
          return (T) new ProfileViewModel(singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.sleepReportRepositoryProvider.get());

          case 21: // com.jalvirix.rumian.feature.recommendation.RecommendMoreViewModel
          // Takes this component's SavedStateHandle, so arguments placed in the handle by
          // navigation are visible to the view model.
          return (T) new RecommendMoreViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.homeTopicRepositoryProvider.get());

          case 22: // com.jalvirix.rumian.feature.search.SearchViewModel
          return (T) new SearchViewModel(singletonCImpl.searchRepositoryProvider.get(), singletonCImpl.searchHistoryStoreProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.soundPreviewManagerProvider.get());

          case 23: // com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantViewModel
          return (T) new SleepAssistantViewModel(singletonCImpl.playHistoryRepositoryProvider.get(), singletonCImpl.favoriteRepositoryProvider.get(), singletonCImpl.homeTopicRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get());

          case 24: // com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel
          return (T) new SleepPeriodReportViewModel(singletonCImpl.sleepReportRepositoryProvider.get());

          case 25: // com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel
          return (T) new SleepRecordSetupViewModel(singletonCImpl.wakeAlarmManagerProvider.get(), singletonCImpl.sleepSessionManagerProvider.get(), singletonCImpl.homeSleepAssistantSelectionPrefsProvider.get(), singletonCImpl.homeSleepAssistantRepositoryProvider.get());

          case 26: // com.jalvirix.rumian.feature.sleep.report.SleepReportListViewModel
          return (T) new SleepReportListViewModel(singletonCImpl.sleepReportRepositoryProvider.get());

          case 27: // com.jalvirix.rumian.feature.sleep.report.SleepReportViewModel
          // Gets a newly built play record repository from the uncached helper, separate from the
          // one SleepPlaybackRecorder holds.
          return (T) new SleepReportViewModel(singletonCImpl.sleepReportRepositoryProvider.get(), singletonCImpl.sleepSessionPlayRecordRepository(), singletonCImpl.sleepAudioPlaybackManagerProvider.get());

          case 28: // com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowViewModel
          // Cases 28 to 31 each wrap the same cached ritual repository, so the four ritual screens
          // share state through it.
          return (T) new SleepRitualFlowViewModel(singletonCImpl.sleepRitualRepositoryProvider.get());

          case 29: // com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeViewModel
          return (T) new SleepRitualHomeViewModel(singletonCImpl.sleepRitualRepositoryProvider.get());

          case 30: // com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupViewModel
          return (T) new SleepRitualSetupViewModel(singletonCImpl.sleepRitualRepositoryProvider.get());

          case 31: // com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerViewModel
          return (T) new SleepRitualTimerViewModel(singletonCImpl.sleepRitualRepositoryProvider.get());

          case 32: // com.jalvirix.rumian.feature.sleep.SleepViewModel
          return (T) new SleepViewModel(singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.sleepSessionManagerProvider.get(), singletonCImpl.sleepRealtimeMonitorCenterProvider.get(), singletonCImpl.sleepMonitorFeatureSettingsRepositoryProvider.get());

          case 33: // com.jalvirix.rumian.app.sync.SoundSyncViewModel
          // Shares the content sync coordinator that ContentSyncLifecycleObserver reaches through
          // its provider; asking for it here builds it if the observer has not.
          return (T) new SoundSyncViewModel(singletonCImpl.contentSyncCoordinatorProvider.get());

          case 34: // com.jalvirix.rumian.feature.story.StoryDetailViewModel
          return (T) new StoryDetailViewModel(singletonCImpl.contentCollectionRepositoryProvider.get(), singletonCImpl.contentMentorRepositoryProvider.get(), singletonCImpl.audioPlaybackManagerImplProvider.get(), singletonCImpl.contentPlaybackLauncherImplProvider.get(), singletonCImpl.favoriteRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get());

          case 35: // com.jalvirix.rumian.feature.topic.TopicDetailViewModel
          // Second view model using this component's SavedStateHandle, alongside the topic
          // repository, session manager and mix launcher.
          return (T) new TopicDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.homeTopicRepositoryProvider.get(), singletonCImpl.userSessionManagerProvider.get(), singletonCImpl.mixPlaybackLauncherImplProvider.get());

          // Ids outside 0 to 35 throw with the id, signalling a mismatch with initialize().
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Second copy of the 36 class-name strings, used as keys in getHiltViewModelMap; renaming a
     * view model requires updating this and the activity's copy.
     */
    private static final class LazyClassKeyProvider {
      static String com_jalvirix_rumian_app_AppRootViewModel = "com.jalvirix.rumian.app.AppRootViewModel";

      static String com_jalvirix_rumian_app_bottomplayer_BottomPlayerViewModel = "com.jalvirix.rumian.app.bottomplayer.BottomPlayerViewModel";

      static String com_jalvirix_rumian_app_navigation_AuthGateViewModel = "com.jalvirix.rumian.app.navigation.AuthGateViewModel";

      static String com_jalvirix_rumian_app_sync_IconfontStartupViewModel = "com.jalvirix.rumian.app.sync.IconfontStartupViewModel";

      static String com_jalvirix_rumian_app_sync_SoundSyncViewModel = "com.jalvirix.rumian.app.sync.SoundSyncViewModel";

      static String com_jalvirix_rumian_feature_alarmreminder_AlarmReminderViewModel = "com.jalvirix.rumian.feature.alarmreminder.AlarmReminderViewModel";

      static String com_jalvirix_rumian_feature_auth_LoginViewModel = "com.jalvirix.rumian.feature.auth.LoginViewModel";

      static String com_jalvirix_rumian_feature_breathing_BreathingGuideSettingsViewModel = "com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsViewModel";

      static String com_jalvirix_rumian_feature_breathing_BreathingSessionViewModel = "com.jalvirix.rumian.feature.breathing.BreathingSessionViewModel";

      static String com_jalvirix_rumian_feature_breathing_BreathingSetupViewModel = "com.jalvirix.rumian.feature.breathing.BreathingSetupViewModel";

      static String com_jalvirix_rumian_feature_discover_DiscoverViewModel = "com.jalvirix.rumian.feature.discover.DiscoverViewModel";

      static String com_jalvirix_rumian_feature_favorite_FavoriteViewModel = "com.jalvirix.rumian.feature.favorite.FavoriteViewModel";

      static String com_jalvirix_rumian_feature_history_PlayHistoryViewModel = "com.jalvirix.rumian.feature.history.PlayHistoryViewModel";

      static String com_jalvirix_rumian_feature_home_HomeViewModel = "com.jalvirix.rumian.feature.home.HomeViewModel";

      static String com_jalvirix_rumian_feature_meditation_MeditationDetailViewModel = "com.jalvirix.rumian.feature.meditation.MeditationDetailViewModel";

      static String com_jalvirix_rumian_feature_membership_MemberPayViewModel = "com.jalvirix.rumian.feature.membership.MemberPayViewModel";

      static String com_jalvirix_rumian_feature_membership_MyOrderViewModel = "com.jalvirix.rumian.feature.membership.MyOrderViewModel";

      static String com_jalvirix_rumian_feature_player_PlayerViewModel = "com.jalvirix.rumian.feature.player.PlayerViewModel";

      static String com_jalvirix_rumian_feature_playlist_detail_PlaylistDetailViewModel = "com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailViewModel";

      static String com_jalvirix_rumian_feature_playlist_list_PlaylistViewModel = "com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel";

      static String com_jalvirix_rumian_feature_profile_ProfileDetailViewModel = "com.jalvirix.rumian.feature.profile.ProfileDetailViewModel";

      static String com_jalvirix_rumian_feature_profile_ProfileViewModel = "com.jalvirix.rumian.feature.profile.ProfileViewModel";

      static String com_jalvirix_rumian_feature_recommendation_RecommendMoreViewModel = "com.jalvirix.rumian.feature.recommendation.RecommendMoreViewModel";

      static String com_jalvirix_rumian_feature_search_SearchViewModel = "com.jalvirix.rumian.feature.search.SearchViewModel";

      static String com_jalvirix_rumian_feature_sleep_SleepViewModel = "com.jalvirix.rumian.feature.sleep.SleepViewModel";

      static String com_jalvirix_rumian_feature_sleep_assistant_SleepAssistantViewModel = "com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantViewModel";

      static String com_jalvirix_rumian_feature_sleep_record_SleepRecordSetupViewModel = "com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel";

      static String com_jalvirix_rumian_feature_sleep_report_SleepPeriodReportViewModel = "com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel";

      static String com_jalvirix_rumian_feature_sleep_report_SleepReportListViewModel = "com.jalvirix.rumian.feature.sleep.report.SleepReportListViewModel";

      static String com_jalvirix_rumian_feature_sleep_report_SleepReportViewModel = "com.jalvirix.rumian.feature.sleep.report.SleepReportViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualFlowViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualHomeViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualSetupViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupViewModel";

      static String com_jalvirix_rumian_feature_sleep_ritual_SleepRitualTimerViewModel = "com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerViewModel";

      static String com_jalvirix_rumian_feature_story_StoryDetailViewModel = "com.jalvirix.rumian.feature.story.StoryDetailViewModel";

      static String com_jalvirix_rumian_feature_topic_TopicDetailViewModel = "com.jalvirix.rumian.feature.topic.TopicDetailViewModel";

      AppRootViewModel com_jalvirix_rumian_app_AppRootViewModel2;

      BottomPlayerViewModel com_jalvirix_rumian_app_bottomplayer_BottomPlayerViewModel2;

      AuthGateViewModel com_jalvirix_rumian_app_navigation_AuthGateViewModel2;

      IconfontStartupViewModel com_jalvirix_rumian_app_sync_IconfontStartupViewModel2;

      SoundSyncViewModel com_jalvirix_rumian_app_sync_SoundSyncViewModel2;

      AlarmReminderViewModel com_jalvirix_rumian_feature_alarmreminder_AlarmReminderViewModel2;

      LoginViewModel com_jalvirix_rumian_feature_auth_LoginViewModel2;

      BreathingGuideSettingsViewModel com_jalvirix_rumian_feature_breathing_BreathingGuideSettingsViewModel2;

      BreathingSessionViewModel com_jalvirix_rumian_feature_breathing_BreathingSessionViewModel2;

      BreathingSetupViewModel com_jalvirix_rumian_feature_breathing_BreathingSetupViewModel2;

      DiscoverViewModel com_jalvirix_rumian_feature_discover_DiscoverViewModel2;

      FavoriteViewModel com_jalvirix_rumian_feature_favorite_FavoriteViewModel2;

      PlayHistoryViewModel com_jalvirix_rumian_feature_history_PlayHistoryViewModel2;

      HomeViewModel com_jalvirix_rumian_feature_home_HomeViewModel2;

      MeditationDetailViewModel com_jalvirix_rumian_feature_meditation_MeditationDetailViewModel2;

      MemberPayViewModel com_jalvirix_rumian_feature_membership_MemberPayViewModel2;

      MyOrderViewModel com_jalvirix_rumian_feature_membership_MyOrderViewModel2;

      PlayerViewModel com_jalvirix_rumian_feature_player_PlayerViewModel2;

      PlaylistDetailViewModel com_jalvirix_rumian_feature_playlist_detail_PlaylistDetailViewModel2;

      PlaylistViewModel com_jalvirix_rumian_feature_playlist_list_PlaylistViewModel2;

      ProfileDetailViewModel com_jalvirix_rumian_feature_profile_ProfileDetailViewModel2;

      ProfileViewModel com_jalvirix_rumian_feature_profile_ProfileViewModel2;

      RecommendMoreViewModel com_jalvirix_rumian_feature_recommendation_RecommendMoreViewModel2;

      SearchViewModel com_jalvirix_rumian_feature_search_SearchViewModel2;

      SleepViewModel com_jalvirix_rumian_feature_sleep_SleepViewModel2;

      SleepAssistantViewModel com_jalvirix_rumian_feature_sleep_assistant_SleepAssistantViewModel2;

      SleepRecordSetupViewModel com_jalvirix_rumian_feature_sleep_record_SleepRecordSetupViewModel2;

      SleepPeriodReportViewModel com_jalvirix_rumian_feature_sleep_report_SleepPeriodReportViewModel2;

      SleepReportListViewModel com_jalvirix_rumian_feature_sleep_report_SleepReportListViewModel2;

      SleepReportViewModel com_jalvirix_rumian_feature_sleep_report_SleepReportViewModel2;

      SleepRitualFlowViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualFlowViewModel2;

      SleepRitualHomeViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualHomeViewModel2;

      SleepRitualSetupViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualSetupViewModel2;

      SleepRitualTimerViewModel com_jalvirix_rumian_feature_sleep_ritual_SleepRitualTimerViewModel2;

      StoryDetailViewModel com_jalvirix_rumian_feature_story_StoryDetailViewModel2;

      TopicDetailViewModel com_jalvirix_rumian_feature_topic_TopicDetailViewModel2;
    }
  }

  /**
   * Builder for a service component; a non-null Service is mandatory.
   */
  private static final class ServiceCBuilder implements SleepApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Null services are rejected immediately.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public SleepApp_HiltComponents.ServiceC build() {
      // Throws if service() was never called; each build creates a separate service component over
      // the shared singleton.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Service component with no bindings of its own; it only injects fields of the two services from
   * singleton providers, so services and the UI work on the same instances.
   */
  private static final class ServiceCImpl extends SleepApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * Delegates to injectPlaybackService2.
     */
    @Override
    public void injectPlaybackService(PlaybackService playbackService) {
      injectPlaybackService2(playbackService);
    }

    /**
     * Delegates to injectSleepMonitorService2.
     */
    @Override
    public void injectSleepMonitorService(SleepMonitorService sleepMonitorService) {
      injectSleepMonitorService2(sleepMonitorService);
    }

    /**
     * Ten fields, all from the singleton except the audio event DAO; the orchestrator, detector,
     * clip writer, retention policy and realtime center are the same objects used by
     * SleepSessionManager and the view models.
     */
    private SleepMonitorService injectSleepMonitorService2(SleepMonitorService instance) {
      SleepMonitorService_MembersInjector.injectNotificationFactory(instance, singletonCImpl.provideSleepMonitorNotificationFactoryProvider.get());
      SleepMonitorService_MembersInjector.injectSleepMonitorOrchestrator(instance, singletonCImpl.sleepMonitorOrchestratorProvider.get());
      SleepMonitorService_MembersInjector.injectSleepReportRepository(instance, singletonCImpl.sleepReportRepositoryProvider.get());
      SleepMonitorService_MembersInjector.injectSoundEventDetector(instance, singletonCImpl.soundEventDetectorProvider.get());
      SleepMonitorService_MembersInjector.injectMotionSampler(instance, singletonCImpl.motionSamplerImplProvider.get());
      // The only uncached value here: a DAO fetched from the shared database for this service
      // instance.
      SleepMonitorService_MembersInjector.injectSleepAudioEventDao(instance, singletonCImpl.sleepAudioEventDao());
      SleepMonitorService_MembersInjector.injectAudioClipWriter(instance, singletonCImpl.audioClipWriterProvider.get());
      SleepMonitorService_MembersInjector.injectAudioRetentionPolicy(instance, singletonCImpl.sleepAudioRetentionPolicyProvider.get());
      SleepMonitorService_MembersInjector.injectSleepRealtimeMonitorCenter(instance, singletonCImpl.sleepRealtimeMonitorCenterProvider.get());
      SleepMonitorService_MembersInjector.injectSleepMonitorSettingsRepository(instance, singletonCImpl.sleepMonitorFeatureSettingsRepositoryProvider.get());
      return instance;
    }

    /**
     * Gives PlaybackService the same playback manager, engine and session controller the player UI
     * uses, plus the state mapper and notification renderer; fetching the session controller can
     * build the navigator and both launchers.
     */
    private PlaybackService injectPlaybackService2(PlaybackService instance) {
      PlaybackService_MembersInjector.injectManager(instance, singletonCImpl.audioPlaybackManagerImplProvider.get());
      PlaybackService_MembersInjector.injectEngine(instance, singletonCImpl.audioEngineProvider.get());
      PlaybackService_MembersInjector.injectSessionController(instance, singletonCImpl.playbackSessionControllerImplProvider.get());
      PlaybackService_MembersInjector.injectSessionStateMapper(instance, singletonCImpl.sessionStateMapperProvider.get());
      PlaybackService_MembersInjector.injectNotificationRenderer(instance, singletonCImpl.notificationRendererImplProvider.get());
      return instance;
    }
  }
}
