/*
 * Declares the single method through which SleepApp receives its injected members.
 */
package com.jalvirix.rumian.app;

public interface SleepApp_GeneratedInjector {
  void injectSleepApp(SleepApp sleepApp);
}
