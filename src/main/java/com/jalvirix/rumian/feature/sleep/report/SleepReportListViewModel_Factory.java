/*
 * Builds SleepReportListViewModel for Dagger from one SleepReportRepository. Each get call fetches
 * a repository from the stored provider and passes it to newInstance, and create only wraps a
 * provider in a new factory.
 */
package com.jalvirix.rumian.feature.sleep.report;

import com.jalvirix.rumian.data.repository.report.SleepReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepReportListViewModel_Factory implements Factory<SleepReportListViewModel> {
  private final Provider<SleepReportRepository> sleepReportRepositoryProvider;

  public SleepReportListViewModel_Factory(
      Provider<SleepReportRepository> sleepReportRepositoryProvider) {
    this.sleepReportRepositoryProvider = sleepReportRepositoryProvider;
  }

  @Override
  public SleepReportListViewModel get() {
    return newInstance(sleepReportRepositoryProvider.get());
  }

  public static SleepReportListViewModel_Factory create(
      Provider<SleepReportRepository> sleepReportRepositoryProvider) {
    return new SleepReportListViewModel_Factory(sleepReportRepositoryProvider);
  }

  /**
   * Skips the provider and calls the constructor with a repository the caller already holds.
   */
  public static SleepReportListViewModel newInstance(SleepReportRepository sleepReportRepository) {
    return new SleepReportListViewModel(sleepReportRepository);
  }
}
