/*
 * Builds SystemBarState values and picks icon darkness from background colors. A background whose
 * luminance exceeds ICON_LUMINANCE_THRESHOLD gets dark icons, and any other background gets light
 * icons. default uses one color for both bars, fromBackgrounds judges each bar separately, and
 * dynamicStatusIcons takes the status icon choice from the caller.
 */
package com.jalvirix.rumian.core.ui.systembar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Declarative system bar configuration for a Compose screen.
 */
data class SystemBarState(
    val navigationBarColor: Color,
    val darkStatusBarIcons: Boolean,
    val darkNavigationBarIcons: Boolean,
) {
    companion object {
        /**
         * The comparison is strict: white (luminance 1.0) gives dark icons, black (0.0) gives
         * light icons, and exactly 0.55 gives light icons.
         */
        const val ICON_LUMINANCE_THRESHOLD = 0.55f

        fun default(background: Color): SystemBarState = fromBackgrounds(
            statusBarBackground = background,
            navigationBarBackground = background,
        )

        fun fromBackgrounds(
            statusBarBackground: Color,
            navigationBarBackground: Color,
            navigationBarColor: Color = navigationBarBackground,
        ): SystemBarState = SystemBarState(
            navigationBarColor = navigationBarColor,
            darkStatusBarIcons = statusBarBackground.luminance() > ICON_LUMINANCE_THRESHOLD,
            darkNavigationBarIcons = navigationBarBackground.luminance() > ICON_LUMINANCE_THRESHOLD,
        )

        fun dynamicStatusIcons(
            navigationBarColor: Color,
            darkStatusBarIcons: Boolean,
            darkNavigationBarIcons: Boolean = navigationBarColor.luminance() > ICON_LUMINANCE_THRESHOLD,
        ): SystemBarState = SystemBarState(
            navigationBarColor = navigationBarColor,
            darkStatusBarIcons = darkStatusBarIcons,
            darkNavigationBarIcons = darkNavigationBarIcons,
        )
    }
}
