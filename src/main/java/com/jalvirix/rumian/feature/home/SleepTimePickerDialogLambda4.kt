package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction

// Sheet content of the sleep time picker dialog; the dismiss action comes from the enclosing player sheet.
internal fun sleepTimePickerDialogContent(
    title: String?,
    primaryText: String?,
    isNap: Boolean,
    recommendTitle: String?,
    recommendSubtitle: String?,
    recommendCover: String?,
    recommendCoverResourceType: String?,
    recommendCoverResourceId: Long?,
    recommendCoverVersion: Int?,
    initialAlarmEnabled: Boolean,
    initialHour24: Int,
    initialMinute: Int,
    initialNapMinutes: Int,
    onClickSleepAssistant: (() -> Unit)?,
    onPickerStateChange: (alarmEnabled: Boolean, hour24: Int, minute: Int, napMinutes: Int) -> Unit,
    onStartSleep: (alarmEnabled: Boolean, hour24: Int?, minute: Int?, napMinutes: Int?) -> Unit
): @Composable ColumnScope.() -> Unit = {
    val onDismiss = LocalPlayerSheetDismissAction.current
    SleepTimePickerContent(
        title = title.orEmpty(),
        buttonText = primaryText.orEmpty(),
        isNap = isNap,
        quickTitle = recommendTitle,
        quickSubtitle = recommendSubtitle,
        quickImageUrl = recommendCover,
        quickCoverType = recommendCoverResourceType,
        quickImageId = recommendCoverResourceId,
        quickImageVersion = recommendCoverVersion,
        initialAlarmEnabled = initialAlarmEnabled,
        initialAlarmHour = initialHour24,
        initialAlarmMinute = initialMinute,
        initialNapMinutes = initialNapMinutes,
        onClose = onDismiss,
        onQuickClick = onClickSleepAssistant ?: {},
        onPickerStateChange = onPickerStateChange,
        onStartSleep = onStartSleep,
        modifier = Modifier.fillMaxWidth()
    )
}
