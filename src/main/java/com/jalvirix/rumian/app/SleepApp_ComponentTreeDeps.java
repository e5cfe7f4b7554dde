/*
 * Empty class with no members, state or behavior.
 */
package com.jalvirix.rumian.app;

public final class SleepApp_ComponentTreeDeps {
}
