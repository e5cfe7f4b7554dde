/*
 * Holds two composable lambdas as stored values, so each use passes the same instance: the default
 * bottom-sheet drag handle, and a fixed label text styled labelLarge.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsBreathingSetupRouteKt {
    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
    /**
     * The RowScope receiver lets this lambda fill any slot that expects RowScope content.
     */
    internal val doneButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "完成", style = MaterialTheme.typography.labelLarge)
    }
}
