package com.jalvirix.rumian.feature.sleep

/**
 * Aliases into the immersive palette so the sheet follows it. The sheet and the picker share one
 * surface color.
 */
internal object SleepWakeAlarmSheetColors {
    val Sheet = SleepImmersiveColors.sheet
    val PickerSurface = SleepImmersiveColors.sheet
    val Button = SleepImmersiveColors.sheetButton
    val TextStrong = SleepImmersiveColors.textStrong
    val TextNormal = SleepImmersiveColors.textNormal
    val TextWeak = SleepImmersiveColors.textHint
    val Tick = SleepImmersiveColors.textStrong
    val Scrim = SleepImmersiveColors.scrim
}
