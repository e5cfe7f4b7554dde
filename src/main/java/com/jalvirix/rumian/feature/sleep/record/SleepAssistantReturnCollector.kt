/*
 * Collects a Boolean signal. On a true value it rebuilds an assistant selection from
 * SavedStateHandle entries and passes it to the view model for the fixed launch mode. It then sets
 * the picker flag, resets the reopen key and clears the stored payload.
 */
package com.jalvirix.rumian.feature.sleep.record

import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// Applies a selection handed back by the sleep assistant screen, then reopens the time picker.
internal class SleepAssistantReturnCollector(
    private val savedStateHandle: SavedStateHandle,
    private val viewModel: SleepRecordSetupViewModel,
    private val mode: SleepLaunchMode,
    private val scope: CoroutineScope,
    private val showSleepTimePicker: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False emissions return early, so the picker flag, the reopen key and the payload all
        // stay untouched.
        if (!value) {
            return
        }

        // The selection is applied only if at least one of these four keys holds a value.
        // Otherwise the picker still reopens, but view model state is left unchanged.
        if (savedStateHandle.get<Any?>("sleep_assistant_title") != null ||
            savedStateHandle.get<Any?>("sleep_assistant_recommend_id") != null ||
            savedStateHandle.get<Any?>("sleep_assistant_target_type") != null ||
            savedStateHandle.get<Any?>("sleep_assistant_content_id") != null
        ) {
            val kindName = savedStateHandle.get<String>("sleep_assistant_kind")
            val recommendId = savedStateHandle.get<Long>("sleep_assistant_recommend_id")
            val bizScene = savedStateHandle.get<String>("sleep_assistant_biz_scene")
            val targetType = savedStateHandle.get<Int>("sleep_assistant_target_type")
            val contentId = savedStateHandle.get<Long>("sleep_assistant_content_id")
            // A missing kind name, or one that matches no enum constant, gives null instead of
            // letting valueOf throw.
            val kind = kindName?.let { name ->
                runCatching { SleepAssistantContentKind.valueOf(name) }.getOrNull()
            }
            // A missing title or subtitle falls back to a fixed default string, while every other
            // absent field stays null.
            val selection = SleepAssistantSelectionUi(
                recommendId,
                bizScene,
                targetType,
                contentId,
                assistantKind = kind,
                title = savedStateHandle.get<String>("sleep_assistant_title") ?: "\u7761\u7720\u52a9\u624b",
                subtitle = savedStateHandle.get<String>("sleep_assistant_subtitle")
                    ?: "\u9009\u62e9\u767d\u566a\u97f3 / \u6545\u4e8b / \u51a5\u60f3",
                cover = savedStateHandle.get<String>("sleep_assistant_cover"),
                coverResourceType = savedStateHandle.get<String>("sleep_assistant_cover_resource_type"),
                coverResourceId = savedStateHandle.get<Long>("sleep_assistant_cover_resource_id"),
                coverVersion = savedStateHandle.get<Int>("sleep_assistant_cover_version"),
                audioUrl = savedStateHandle.get<String>("sleep_assistant_audio_url"),
            )
            viewModel.applySleepAssistantSelection(
                mode = mode,
                selection = selection,
            )
        }

        showSleepTimePicker.value = true
        // These run after the selection is read and applied, so the payload is consumed before
        // clearSleepAssistantSelectionPayload removes it.
        savedStateHandle["sleep_assistant_reopen_picker"] = false
        clearSleepAssistantSelectionPayload(savedStateHandle)
    }
}
