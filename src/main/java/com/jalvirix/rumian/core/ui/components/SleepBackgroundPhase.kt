/*
 * Names the two phases a sleep background can be in.
 */
package com.jalvirix.rumian.core.ui.components

enum class SleepBackgroundPhase {
    PhoneGuideDark,
    Dawn,
}
