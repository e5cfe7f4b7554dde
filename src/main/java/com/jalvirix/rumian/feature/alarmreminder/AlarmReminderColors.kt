/*
 * Maps the alarm reminder screens' color roles onto the current sleep theme's tokens. Each getter
 * reads composition locals, so it must be called from a composable, and it follows any theme
 * change there. Most roles pass a token straight through. Accent and OnPrimary alone switch on the
 * night flag.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals

/**
 * Colors for the alarm reminder screens, taken from the current sleep theme.
 */
internal object AlarmReminderColors {
    val Page: Color
        @Composable get() = LocalSleepTokens.current.bg1

    val Accent: Color
        /**
         * At night the accent is plain white, and the theme's primary token is ignored.
         */
        @Composable get() = if (LocalSleepVisuals.current.isNight) {
            Color.White
        } else {
            LocalSleepTokens.current.primary
        }

    val OnPrimary: Color
        /**
         * At night this fixed color replaces the token's onPrimary, so it stays paired with the
         * white accent above.
         */
        @Composable get() = if (LocalSleepVisuals.current.isNight) {
            Color(0xFF171A24)
        } else {
            LocalSleepTokens.current.onPrimary
        }

    val Scrim: Color
        @Composable get() = LocalSleepTokens.current.scrim

    val TextPrimary: Color
        @Composable get() = LocalSleepTokens.current.textStrong

    /**
     * TextPrimary and TextStrong both resolve to textStrong, so they always match.
     */
    val TextStrong: Color
        @Composable get() = LocalSleepTokens.current.textStrong

    val TextSecondary: Color
        @Composable get() = LocalSleepTokens.current.textWeak

    val TextTertiary: Color
        @Composable get() = LocalSleepTokens.current.textHint

    val PickerText: Color
        @Composable get() = LocalSleepTokens.current.textWeak

    val PickerSelectedText: Color
        @Composable get() = LocalSleepTokens.current.textStrong

    val PickerHint: Color
        @Composable get() = LocalSleepTokens.current.textHint

    val PickerDisabled: Color
        @Composable get() = LocalSleepTokens.current.onDisabled

    val Card: Color
        @Composable get() = LocalSleepTokens.current.surface0

    val CardStrong: Color
        /**
         * CardStrong uses the same token as Card.
         */
        @Composable get() = LocalSleepTokens.current.surface0

    val Divider: Color
        @Composable get() = LocalSleepTokens.current.divider

    val CenterPanel: Color
        @Composable get() = LocalSleepTokens.current.surface2

    val NotePanel: Color
        @Composable get() = LocalSleepTokens.current.surface1

    val PickerPanel: Color
        /**
         * The picker panel shares the divider token, so changing that token changes both.
         */
        @Composable get() = LocalSleepTokens.current.divider
}
