/*
 * Supplies a composable track-content slot for a BoxWithConstraints scope that draws nothing at
 * all.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

internal object AudioProgressBarLambda1 {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Empty track content
    }
}
