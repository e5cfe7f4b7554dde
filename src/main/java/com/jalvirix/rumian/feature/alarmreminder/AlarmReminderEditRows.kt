/*
 * Renders the editor's two tappable setting rows, the reminder type and the repeat rule, separated
 * by an inset divider. Each row shows a value read from the editor state. Tapping a row only sets
 * the matching sheet flag to true.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class AlarmReminderEditRows(
    private val editor: AlarmReminderEditorState,
    private val showTypeSheet: MutableState<Boolean>,
    private val showRepeatSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxWidth()) {
            val title = editor.type.title
            // The lambda is remembered per MutableState instance, so SettingRow receives the same
            // callback on each recomposition unless a different state object is passed in.
            val onTypeClick = remember(showTypeSheet) { { showTypeSheet.value = true } }
            SettingRow("提醒类型", title, onTypeClick)
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 18.dp),
                color = AlarmReminderColors.Divider
            )
            val repeatText = editor.repeatText
            val onRepeatClick = remember(showRepeatSheet) { { showRepeatSheet.value = true } }
            SettingRow("重复", repeatText, onRepeatClick)
        }
    }
}
