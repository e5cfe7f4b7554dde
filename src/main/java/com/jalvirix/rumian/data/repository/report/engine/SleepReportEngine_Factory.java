/*
 * Builds SleepReportEngine instances for Dagger from five collaborators: a timeline builder, an
 * epoch classifier, a window estimator, a metric aggregator and a score calculator. The factory
 * holds only Provider handles and resolves them on each get call, so whether engines share
 * collaborators is decided by the providers passed to create, not here.
 */
package com.jalvirix.rumian.data.repository.report.engine;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepReportEngine_Factory implements Factory<SleepReportEngine> {
  private final Provider<SleepTimelineBuilder> timelineBuilderProvider;

  private final Provider<SleepEpochClassifier> classifierProvider;

  private final Provider<SleepWindowEstimator> windowEstimatorProvider;

  private final Provider<SleepMetricAggregator> aggregatorProvider;

  private final Provider<SleepScoreCalculator> scorerProvider;

  public SleepReportEngine_Factory(Provider<SleepTimelineBuilder> timelineBuilderProvider,
      Provider<SleepEpochClassifier> classifierProvider,
      Provider<SleepWindowEstimator> windowEstimatorProvider,
      Provider<SleepMetricAggregator> aggregatorProvider,
      Provider<SleepScoreCalculator> scorerProvider) {
    this.timelineBuilderProvider = timelineBuilderProvider;
    this.classifierProvider = classifierProvider;
    this.windowEstimatorProvider = windowEstimatorProvider;
    this.aggregatorProvider = aggregatorProvider;
    this.scorerProvider = scorerProvider;
  }

  @Override
  public SleepReportEngine get() {
    // Each provider is asked once per call, in constructor order, so a provider that returns new
    // objects gives every engine its own collaborators, while a scoped one makes engines share
    // them.
    return newInstance(timelineBuilderProvider.get(), classifierProvider.get(), windowEstimatorProvider.get(), aggregatorProvider.get(), scorerProvider.get());
  }

  /**
   * A new factory is made on every call with no caching, unlike the no-argument factories in this
   * package that return a shared holder instance.
   */
  public static SleepReportEngine_Factory create(
      Provider<SleepTimelineBuilder> timelineBuilderProvider,
      Provider<SleepEpochClassifier> classifierProvider,
      Provider<SleepWindowEstimator> windowEstimatorProvider,
      Provider<SleepMetricAggregator> aggregatorProvider,
      Provider<SleepScoreCalculator> scorerProvider) {
    return new SleepReportEngine_Factory(timelineBuilderProvider, classifierProvider, windowEstimatorProvider, aggregatorProvider, scorerProvider);
  }

  /**
   * Static path that bypasses the providers; callers must pass the five collaborators in exactly
   * this parameter order.
   */
  public static SleepReportEngine newInstance(SleepTimelineBuilder timelineBuilder,
      SleepEpochClassifier classifier, SleepWindowEstimator windowEstimator,
      SleepMetricAggregator aggregator, SleepScoreCalculator scorer) {
    return new SleepReportEngine(timelineBuilder, classifier, windowEstimator, aggregator, scorer);
  }
}
