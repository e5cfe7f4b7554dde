/*
 * Builds SleepPeriodReportViewModel for Dagger from its single SleepReportRepository dependency.
 * get asks the stored provider for a repository on each call and hands it to newInstance, and
 * create wraps a provider in a new factory.
 */
package com.jalvirix.rumian.feature.sleep.report;

import com.jalvirix.rumian.data.repository.report.SleepReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepPeriodReportViewModel_Factory implements Factory<SleepPeriodReportViewModel> {
  private final Provider<SleepReportRepository> sleepReportRepositoryProvider;

  public SleepPeriodReportViewModel_Factory(
      Provider<SleepReportRepository> sleepReportRepositoryProvider) {
    this.sleepReportRepositoryProvider = sleepReportRepositoryProvider;
  }

  @Override
  public SleepPeriodReportViewModel get() {
    return newInstance(sleepReportRepositoryProvider.get());
  }

  public static SleepPeriodReportViewModel_Factory create(
      Provider<SleepReportRepository> sleepReportRepositoryProvider) {
    return new SleepPeriodReportViewModel_Factory(sleepReportRepositoryProvider);
  }

  /**
   * Calls the constructor directly, so a repository obtained elsewhere can be passed in without
   * any provider.
   */
  public static SleepPeriodReportViewModel newInstance(SleepReportRepository sleepReportRepository) {
    return new SleepPeriodReportViewModel(sleepReportRepository);
  }
}
