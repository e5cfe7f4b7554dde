/*
 * Gives the wake-alarm sheet its own color roles, each pointing at an existing
 * SleepImmersiveColors entry, so changing an immersive color also changes this sheet.
 */
package com.jalvirix.rumian.feature.sleep

internal object SleepWakeAlarmSheetColors {
    val Sheet = SleepImmersiveColors.Sheet
    /**
     * Uses the same color as Sheet, so the picker blends into the sheet.
     */
    val PickerSurface = SleepImmersiveColors.Sheet
    val Button = SleepImmersiveColors.SheetButton
    val ButtonText = SleepImmersiveColors.ButtonText
    val TextStrong = SleepImmersiveColors.TextStrong
    val TextNormal = SleepImmersiveColors.TextNormal
    val TextWeak = SleepImmersiveColors.TextHint
    val Tick = SleepImmersiveColors.TextStrong
    val Scrim = SleepImmersiveColors.Scrim
}
