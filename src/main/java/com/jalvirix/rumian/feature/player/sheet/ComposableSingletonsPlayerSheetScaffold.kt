package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/** 默认的底部面板拖拽把手。 */
@OptIn(ExperimentalMaterial3Api::class)
internal val defaultDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
}
