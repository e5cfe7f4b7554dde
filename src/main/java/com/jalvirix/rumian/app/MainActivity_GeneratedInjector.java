/*
 * Declares the single method through which MainActivity receives its injected members.
 */
package com.jalvirix.rumian.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
