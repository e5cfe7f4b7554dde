/*
 * Declares a method that injects dependencies into an existing SleepMonitorService.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service;

public interface SleepMonitorService_GeneratedInjector {
  void injectSleepMonitorService(SleepMonitorService sleepMonitorService);
}
