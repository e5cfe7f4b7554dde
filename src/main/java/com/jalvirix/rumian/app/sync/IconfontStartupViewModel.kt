/*
 * Runs the icon font download at startup. sync() launches one coroutine that calls
 * ensureLatestFont() up to three times and stops once the manager's fontFamily flow holds a value.
 * The view model exposes that same flow to the UI as fontFamily.
 */
package com.jalvirix.rumian.app.sync

import android.util.Log
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.data.repository.iconfont.IconfontManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class IconfontStartupViewModel @Inject constructor(
    private val iconfontManager: IconfontManager
) : ViewModel() {

    val fontFamily: StateFlow<FontFamily?> = iconfontManager.fontFamily

    private var syncJob: Job? = null

    fun sync() {
        // A call made while a run is still active is ignored, so repeated calls never start
        // parallel retry loops.
        if (syncJob?.isActive == true) return

        syncJob = viewModelScope.launch {
            repeat(3) { attempt ->
                runCatching { iconfontManager.ensureLatestFont() }
                    .onFailure { error ->
                        Log.e(TAG, "ensureLatestFont() failed attempt=${attempt + 1}", error)
                    }
                // Success is judged by the shared flow, not by the call's result, so an
                // already-loaded font ends the loop even after a failure.
                if (iconfontManager.fontFamily.value != null) {
                    Log.i(TAG, "font ready attempt=${attempt + 1}")
                    return@launch
                }
                if (attempt < 2) {
                    // Waits 1 s after attempt one and 2 s after attempt two, with no wait after
                    // the last attempt.
                    delay((attempt + 1) * 1000L)
                }
            }
            Log.w(TAG, "font still unavailable after retries; UI will use drawable fallback")
        }
    }

    companion object {
        private const val TAG = "Iconfont"
    }
}
