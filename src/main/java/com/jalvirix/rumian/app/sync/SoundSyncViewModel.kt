/*
 * sync() launches a coroutine in the view model scope that syncs changed content through the
 * coordinator and silently drops any thrown failure; calls are not deduplicated.
 */
package com.jalvirix.rumian.app.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.data.repository.content.ContentSyncCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SoundSyncViewModel @Inject constructor(
    private val coordinator: ContentSyncCoordinator
) : ViewModel() {

    fun sync() {
        viewModelScope.launch {
            runCatching {
                coordinator.syncChangedContent()
            }
        }
    }
}
