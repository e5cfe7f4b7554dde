/*
 * Holds the alarm reminder screen's state: one flow of the list, loading flag and open editor,
 * plus a separate flow of one-off toast effects. On creation it starts collecting the repository's
 * settings and asks it to refresh from the server. Editor handlers copy a new editor state into
 * the flow, clamping time and repeat values. Save, toggle and delete hand the work to the
 * repository in coroutines and only emit a toast when it reports failure.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.data.repository.alarmreminder.AlarmReminderRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class AlarmReminderViewModel @Inject constructor(
    private val repository: AlarmReminderRepository
) : ViewModel() {

    /**
     * Starts as loading so the screen shows no list before the repository's first emission.
     */
    private val _uiState = MutableStateFlow(AlarmReminderUiState(loading = true))
    val uiState: StateFlow<AlarmReminderUiState> = _uiState.asStateFlow()

    /**
     * No replay and no buffer, so a toast emitted while nothing is collecting is dropped rather
     * than shown later.
     */
    private val _effect = MutableSharedFlow<AlarmReminderEffect>()
    val effect: SharedFlow<AlarmReminderEffect> = _effect.asSharedFlow()

    /**
     * Collection starts before the refresh so refreshed data reaches the state through the
     * settings flow.
     */
    init {
        observeSettings()
        refreshRemote()
    }

    fun onEnter() {
        repository.reloadLocal()
        refreshRemote()
    }

    fun onAddClick() {
        // The cap of 10 is checked against the repository's count, not the list held in the UI
        // state.
        if (repository.currentCount() >= 10) {
            viewModelScope.launch { _effect.emit(AlarmReminderEffect.ShowToast("最多可添加10个提醒")) }
            return
        }
        _uiState.value = _uiState.value.copy(editing = newAlarmReminderEditorState())
    }

    fun onToggle(setting: AlarmReminderSetting, enabled: Boolean) {
        // Enabling goes through the same save path as the editor, while disabling uses the
        // repository's separate disable call.
        if (enabled) {
            saveSetting(setting.copy(enabled = true))
        } else {
            viewModelScope.launch {
                repository.disable(setting).onFailure {
                    _effect.emit(AlarmReminderEffect.ShowToast("本地已关闭，云同步失败"))
                }
            }
        }
    }

    fun onEditClick(setting: AlarmReminderSetting) {
        _uiState.value = _uiState.value.copy(editing = toEditorState(setting))
    }

    fun onEditDismiss() {
        _uiState.value = _uiState.value.copy(editing = null)
    }

    fun onEditTypeChange(type: AlarmReminderType) {
        val editing = _uiState.value.editing ?: return
        if (editing.type == type) return

        // Only a new entry still at its old type's default time moves to the new type's default;
        // one the user changed from that default keeps its hour and minute.
        val shouldResetTime =
            editing.isNew &&
                editing.hour == editing.type.defaultHour &&
                editing.minute == editing.type.defaultMinute

        _uiState.value = _uiState.value.copy(
            editing = editing.copy(
                type = type,
                hour = if (shouldResetTime) type.defaultHour else editing.hour,
                minute = if (shouldResetTime) type.defaultMinute else editing.minute
            )
        )
    }

    fun onEditHourChange(hour: Int) {
        val editing = _uiState.value.editing ?: return
        // Out-of-range input is clamped, not rejected: 25 becomes 23 and -1 becomes 0.
        _uiState.value = _uiState.value.copy(editing = editing.copy(hour = hour.coerceIn(0, 23)))
    }

    fun onEditMinuteChange(minute: Int) {
        val editing = _uiState.value.editing ?: return
        _uiState.value = _uiState.value.copy(editing = editing.copy(minute = minute.coerceIn(0, 59)))
    }

    fun onEditRepeatDaysChange(repeatDays: Int) {
        val editing = _uiState.value.editing ?: return
        _uiState.value = _uiState.value.copy(
            editing = editing.copy(repeatDays = repeatDays.coerceIn(1, 127))
        )
    }

    fun onEditSave() {
        val editing = _uiState.value.editing ?: return
        // Editing an existing entry skips the cap, since it does not add to the count.
        if (editing.isNew && repository.currentCount() >= 10) {
            viewModelScope.launch { _effect.emit(AlarmReminderEffect.ShowToast("最多可添加10个提醒")) }
            return
        }
        // The editor closes before saving starts, so a failed save only shows a toast and does not
        // reopen it.
        _uiState.value = _uiState.value.copy(editing = null)
        saveSetting(editing.toSetting())
    }

    fun onDeleteEditing() {
        val editing = _uiState.value.editing ?: return
        // A new entry was never saved, so closing the editor is all that deleting it needs.
        if (editing.isNew) {
            onEditDismiss()
            return
        }
        val setting = editing.toSetting()
        _uiState.value = _uiState.value.copy(editing = null)
        viewModelScope.launch {
            repository.delete(setting).onFailure {
                _effect.emit(AlarmReminderEffect.ShowToast("本地已删除，将在联网后继续同步"))
            }
        }
    }

    private fun observeSettings() {
        viewModelScope.launch {
            // The first emission clears loading; until then the screen stays in its initial
            // loading state.
            repository.settings.collectLatest { settings ->
                _uiState.value = _uiState.value.copy(loading = false, settings = settings)
            }
        }
    }

    private fun refreshRemote() {
        viewModelScope.launch {
            // The refresh result is ignored here; any change shows up through the settings flow.
            repository.refreshFromServer()
        }
    }

    private fun saveSetting(setting: AlarmReminderSetting) {
        viewModelScope.launch {
            repository.save(setting).onFailure {
                _effect.emit(AlarmReminderEffect.ShowToast("本地已保存，将在联网后自动同步"))
            }
        }
    }
}
