/*
 * Draws the reminder card at a given index of a lazy list and passes the toggle and edit callbacks
 * through unchanged.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class AlarmReminderListItem(
    private val reminderSettings: List<AlarmReminderSetting>,
    private val onToggle: (AlarmReminderSetting, Boolean) -> Unit,
    private val onEditClick: (AlarmReminderSetting) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        AlarmReminderCard(
            setting = reminderSettings[index],
            onToggle = onToggle,
            onEditClick = onEditClick,
            modifier = Modifier.padding(top = if (index == 0) 0.dp else 14.dp)
        )
    }
}
