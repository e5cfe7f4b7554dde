/*
 * Declares the member-injection method the component implements for WXEntryActivity.
 */
package com.jalvirix.rumian.wxapi;

public interface WXEntryActivity_GeneratedInjector {
  void injectWXEntryActivity(WXEntryActivity wXEntryActivity);
}
