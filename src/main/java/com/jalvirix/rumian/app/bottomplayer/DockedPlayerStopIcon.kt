/*
 * Draws the docked player's 20 dp stop icon in the caller's tint.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
private fun DockedPlayerStopIcon(
    iconTint: Color,
) = AppIcon(AppIcons.stop, "Stop", size = 20.dp, tint = iconTint)
