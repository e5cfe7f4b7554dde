package com.jalvirix.rumian.core.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush

/**
 * Wrapper holding a [Brush] state used to draw skeleton placeholders.
 */
class SkeletonBrush internal constructor(internal val state: State<Brush>)
