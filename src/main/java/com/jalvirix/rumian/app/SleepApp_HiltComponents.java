/*
 * Declares the dependency-injection component tree that Hilt builds for the app: a singleton root
 * with one subcomponent per Android scope beneath it. The builder modules at the bottom set the
 * parent links. SingletonC installs those for ActivityRetainedC and ServiceC, ActivityRetainedC
 * those for ActivityC and ViewModelC, ActivityC those for FragmentC and ViewC, and FragmentC the
 * one for ViewWithFragmentC. A child can use every binding of its ancestors but none of a
 * sibling's, so this tree fixes what each scope can reach. Components are created top down, each
 * through a builder that the parent hands out via an entry-point interface it implements.
 */
package com.jalvirix.rumian.app;

import com.jalvirix.rumian.app.bottomplayer.BottomPlayerViewModel_HiltModules;
import com.jalvirix.rumian.app.navigation.AuthGateViewModel_HiltModules;
import com.jalvirix.rumian.app.sync.IconfontStartupViewModel_HiltModules;
import com.jalvirix.rumian.app.sync.SoundSyncViewModel_HiltModules;
import com.jalvirix.rumian.capability.alarm.WakeAlarmActivity_GeneratedInjector;
import com.jalvirix.rumian.capability.alarm.WakeAlarmReceiverEntryPoint;
import com.jalvirix.rumian.capability.playback.di.PlayerBindModule;
import com.jalvirix.rumian.capability.playback.di.PlayerProvideModule;
import com.jalvirix.rumian.capability.playback.service.PlaybackService_GeneratedInjector;
import com.jalvirix.rumian.capability.sleepmonitor.di.SleepMonitorAudioModule;
import com.jalvirix.rumian.capability.sleepmonitor.di.SleepMonitorBindModule;
import com.jalvirix.rumian.capability.sleepmonitor.di.SleepMonitorProvideModule;
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorService_GeneratedInjector;
import com.jalvirix.rumian.core.database.di.DatabaseModule;
import com.jalvirix.rumian.core.network.NetworkModule;
import com.jalvirix.rumian.core.ui.image.SecureImageEntryPoint;
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderViewModel_HiltModules;
import com.jalvirix.rumian.feature.auth.LoginViewModel_HiltModules;
import com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsViewModel_HiltModules;
import com.jalvirix.rumian.feature.breathing.BreathingSessionViewModel_HiltModules;
import com.jalvirix.rumian.feature.breathing.BreathingSetupViewModel_HiltModules;
import com.jalvirix.rumian.feature.discover.DiscoverViewModel_HiltModules;
import com.jalvirix.rumian.feature.favorite.FavoriteViewModel_HiltModules;
import com.jalvirix.rumian.feature.history.PlayHistoryViewModel_HiltModules;
import com.jalvirix.rumian.feature.home.HomeViewModel_HiltModules;
import com.jalvirix.rumian.feature.meditation.MeditationDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.membership.MemberPayViewModel_HiltModules;
import com.jalvirix.rumian.feature.membership.MyOrderViewModel_HiltModules;
import com.jalvirix.rumian.feature.player.PlayerViewModel_HiltModules;
import com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.playlist.list.PlaylistViewModel_HiltModules;
import com.jalvirix.rumian.feature.profile.ProfileDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.profile.ProfileViewModel_HiltModules;
import com.jalvirix.rumian.feature.recommendation.RecommendMoreViewModel_HiltModules;
import com.jalvirix.rumian.feature.search.SearchViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.SleepViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.report.SleepReportListViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.report.SleepReportViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupViewModel_HiltModules;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerViewModel_HiltModules;
import com.jalvirix.rumian.feature.story.StoryDetailViewModel_HiltModules;
import com.jalvirix.rumian.feature.topic.TopicDetailViewModel_HiltModules;
import com.jalvirix.rumian.wxapi.WXEntryActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Dagger reads only the annotations on the nested types. The module lists below name them as
 * SleepApp_HiltComponents.XxxC or XxxCBuilderModule, so renaming a nested type means changing
 * every list that names it.
 */
public final class SleepApp_HiltComponents {
  /**
   * Never instantiated; the class only groups the nested types.
   */
  private SleepApp_HiltComponents() {
  }

  /**
   * Activity-retained scope, which survives configuration changes of one activity. Through the two
   * builder modules in its list it is the parent of both ActivityC and ViewModelC. Each
   * *ViewModel_HiltModules.KeyModule here registers one view model class as one Hilt's factory may
   * build, and the matching BindsModule that supplies the instance sits in ViewModelC. Every key
   * module listed here has its binds module there, so adding a view model means adding an entry to
   * both lists.
   */
  @Subcomponent(
      modules = {
          AlarmReminderViewModel_HiltModules.KeyModule.class,
          AppRootViewModel_HiltModules.KeyModule.class,
          AuthGateViewModel_HiltModules.KeyModule.class,
          BottomPlayerViewModel_HiltModules.KeyModule.class,
          BreathingGuideSettingsViewModel_HiltModules.KeyModule.class,
          BreathingSessionViewModel_HiltModules.KeyModule.class,
          BreathingSetupViewModel_HiltModules.KeyModule.class,
          DiscoverViewModel_HiltModules.KeyModule.class,
          FavoriteViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          IconfontStartupViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MeditationDetailViewModel_HiltModules.KeyModule.class,
          MemberPayViewModel_HiltModules.KeyModule.class,
          MyOrderViewModel_HiltModules.KeyModule.class,
          PlayHistoryViewModel_HiltModules.KeyModule.class,
          PlayerViewModel_HiltModules.KeyModule.class,
          PlaylistDetailViewModel_HiltModules.KeyModule.class,
          PlaylistViewModel_HiltModules.KeyModule.class,
          ProfileDetailViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          RecommendMoreViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SleepApp_HiltComponents.ActivityCBuilderModule.class,
          SleepApp_HiltComponents.ViewModelCBuilderModule.class,
          SleepAssistantViewModel_HiltModules.KeyModule.class,
          SleepPeriodReportViewModel_HiltModules.KeyModule.class,
          SleepRecordSetupViewModel_HiltModules.KeyModule.class,
          SleepReportListViewModel_HiltModules.KeyModule.class,
          SleepReportViewModel_HiltModules.KeyModule.class,
          SleepRitualFlowViewModel_HiltModules.KeyModule.class,
          SleepRitualHomeViewModel_HiltModules.KeyModule.class,
          SleepRitualSetupViewModel_HiltModules.KeyModule.class,
          SleepRitualTimerViewModel_HiltModules.KeyModule.class,
          SleepViewModel_HiltModules.KeyModule.class,
          SoundSyncViewModel_HiltModules.KeyModule.class,
          StoryDetailViewModel_HiltModules.KeyModule.class,
          TopicDetailViewModel_HiltModules.KeyModule.class
      }
  )
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // SingletonC hands out this builder through ActivityRetainedCBuilderModule's binding, and
    // Hilt's activity-retained component manager calls it to create the component.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One per activity, child of ActivityRetainedC. The three injector interfaces let Hilt set
   * fields on MainActivity, WakeAlarmActivity and WXEntryActivity, and each Hilt activity needs
   * its injector in this list. The view model factory entry points supply the factory activities
   * use. The fragment and view builder entry points hand out FragmentC and ViewC builders.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          SleepApp_HiltComponents.FragmentCBuilderModule.class,
          SleepApp_HiltComponents.ViewCBuilderModule.class
      }
  )
  public static abstract class ActivityC implements MainActivity_GeneratedInjector,
      WakeAlarmActivity_GeneratedInjector,
      WXEntryActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // ActivityRetainedC hands this out through
    // ActivityComponentManager.ActivityComponentBuilderEntryPoint, which it implements.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, so it sees activity, retained and singleton bindings. Its one module makes
   * ViewWithFragmentC its child, and its factory entry point serves the view model factory for
   * fragments.
   */
  @Subcomponent(
      modules = SleepApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public static abstract class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of FragmentC, for views whose context comes from a fragment, so they can reach fragment
   * bindings. It has no modules of its own.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, for views tied only to an activity; unlike ViewWithFragmentC it cannot see
   * fragment bindings.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC and created for each view model the Hilt factory builds. View
   * models can therefore use retained and singleton bindings but nothing from ActivityC or its
   * children. Each BindsModule adds one view model class to the map exposed through
   * HiltViewModelFactory.ViewModelFactoriesEntryPoint, and lookups into it go by the keys
   * registered in ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          AlarmReminderViewModel_HiltModules.BindsModule.class,
          AppRootViewModel_HiltModules.BindsModule.class,
          AuthGateViewModel_HiltModules.BindsModule.class,
          BottomPlayerViewModel_HiltModules.BindsModule.class,
          BreathingGuideSettingsViewModel_HiltModules.BindsModule.class,
          BreathingSessionViewModel_HiltModules.BindsModule.class,
          BreathingSetupViewModel_HiltModules.BindsModule.class,
          DiscoverViewModel_HiltModules.BindsModule.class,
          FavoriteViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          IconfontStartupViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MeditationDetailViewModel_HiltModules.BindsModule.class,
          MemberPayViewModel_HiltModules.BindsModule.class,
          MyOrderViewModel_HiltModules.BindsModule.class,
          PlayHistoryViewModel_HiltModules.BindsModule.class,
          PlayerViewModel_HiltModules.BindsModule.class,
          PlaylistDetailViewModel_HiltModules.BindsModule.class,
          PlaylistViewModel_HiltModules.BindsModule.class,
          ProfileDetailViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          RecommendMoreViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SleepAssistantViewModel_HiltModules.BindsModule.class,
          SleepPeriodReportViewModel_HiltModules.BindsModule.class,
          SleepRecordSetupViewModel_HiltModules.BindsModule.class,
          SleepReportListViewModel_HiltModules.BindsModule.class,
          SleepReportViewModel_HiltModules.BindsModule.class,
          SleepRitualFlowViewModel_HiltModules.BindsModule.class,
          SleepRitualHomeViewModel_HiltModules.BindsModule.class,
          SleepRitualSetupViewModel_HiltModules.BindsModule.class,
          SleepRitualTimerViewModel_HiltModules.BindsModule.class,
          SleepViewModel_HiltModules.BindsModule.class,
          SoundSyncViewModel_HiltModules.BindsModule.class,
          StoryDetailViewModel_HiltModules.BindsModule.class,
          TopicDetailViewModel_HiltModules.BindsModule.class
      }
  )
  public static abstract class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // HiltViewModelFactory gets this through ViewModelCBuilderModule's binding and gives it
    // per-view-model inputs such as the SavedStateHandle before building.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of SingletonC and sibling of the activity branch. PlaybackService and
   * SleepMonitorService, the two services with injectors here, therefore see singleton bindings
   * only, including the player and sleep-monitor modules installed at the root.
   */
  @Subcomponent
  public static abstract class ServiceC implements PlaybackService_GeneratedInjector,
      SleepMonitorService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    /**
     * SingletonC hands this out through ServiceComponentManager.ServiceComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a fragment's component is built from its activity's.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC alongside FragmentCBuilderModule, which makes views and fragments
   * siblings.
   */
  @Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, which keeps activity-scoped bindings out
   * of reach of view models.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so activities get their component from the retained one.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC a direct child of the root.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, keeping services outside the activity branch.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          PlayerBindModule.class,
          PlayerProvideModule.class,
          SleepApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          SleepApp_HiltComponents.ServiceCBuilderModule.class,
          SleepMonitorAudioModule.class,
          SleepMonitorBindModule.class,
          SleepMonitorProvideModule.class
      }
  )
  @Singleton
  public static abstract class SingletonC implements SleepApp_GeneratedInjector,
      WakeAlarmReceiverEntryPoint,
      SecureImageEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
