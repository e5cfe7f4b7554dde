/*
 * Draws the sleep icon as a 24 dp AppIcon through a composable invoke operator, so the object is
 * called like a function.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons

object SleepIconLambda {
    @Composable
    operator fun invoke() {
        // An alpha of 0.94 leaves the white tint slightly translucent.
        AppIcon(
            resId = AppIcons.sleep,
            contentDescription = "睡眠助手",
            tint = Color.White.copy(alpha = 0.94f),
            size = 24.dp
        )
    }
}
