/*
 * Declares the method Dagger calls to fill the fields of a WakeAlarmActivity.
 */
package com.jalvirix.rumian.capability.alarm;

public interface WakeAlarmActivity_GeneratedInjector {
  void injectWakeAlarmActivity(WakeAlarmActivity wakeAlarmActivity);
}
