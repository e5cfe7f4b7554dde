/*
 * Shows a modal confirm dialog: when visible, it draws a rounded, elevated surface holding a
 * centered title, a caller-supplied body and a row with cancel and confirm buttons. Colors default
 * to LocalSleepTokens values, while spacing, corner radius and elevation come from their
 * composition locals. Outside taps, back presses and the cancel button all call onDismiss, so the
 * caller owns visibility and must set visible to false itself.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog

import com.jalvirix.rumian.core.ui.theme.LocalSleepElevations
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * Default colors are read from LocalSleepTokens at each call, so they follow the tokens provided
 * above the caller, and each one can be overridden per dialog.
 */
@Composable
fun SleepConfirmDialog(
    visible: Boolean,
    title: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = LocalSleepTokens.current.surfaceElevated,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    cancelText: String = "取消",
    cancelColor: Color = LocalSleepTokens.current.textWeak,
    confirmText: String = "确定",
    confirmTextColor: Color = LocalSleepTokens.current.onPrimary,
    confirmColor: Color = LocalSleepTokens.current.primary,
    body: @Composable ColumnScope.() -> Unit

) {
    // Returning early emits nothing, so the Dialog window leaves composition as soon as visible
    // turns false.
    if (!visible) return

    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val elevations = LocalSleepElevations.current

    Dialog(onDismissRequest = onDismiss) {

        // The xl padding applies after fillMaxWidth, so the surface spans the window width minus
        // an xl inset on each side.
        Surface(
            shape = RoundedCornerShape(radii.xl),
            tonalElevation = elevations.overlay,
            color = containerColor,
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(spacing.xl),
        ) {
            // A second xl padding inside the surface keeps the content away from the rounded edge.
            Column(
                modifier = Modifier.Companion
                    .padding(spacing.xl)
                    .wrapContentSize(),
                horizontalAlignment = Alignment.Companion.CenterHorizontally
            ) {

                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineLarge,
                    color = titleColor
                )

                Spacer(modifier = Modifier.height(spacing.xxl))

                // body runs in this ColumnScope, so its children stack between the two xxl spacers
                // and are centered like the title.
                body()

                Spacer(modifier = Modifier.height(spacing.xxl))

                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Both buttons have weight 0.5, so the row splits evenly and each button takes
                    // half the width.
                    androidx.compose.material3.TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(0.5f),
                    ) {
                        Text(
                            text = cancelText,
                            style = MaterialTheme.typography.bodyMedium,
                            color = cancelColor
                        )
                    }
                    // Unlike cancel, this button has a filled confirmColor background, and it only
                    // calls onConfirm without dismissing, so closing afterwards is up to the
                    // caller.
                    androidx.compose.material3.TextButton(
                        onClick = { onConfirm() },
                        modifier = Modifier.weight(0.5f),
                        colors = androidx.compose.material3.ButtonDefaults.textButtonColors(
                            contentColor = confirmTextColor,
                            containerColor = confirmColor
                        )
                    ) {
                        // Setting confirmTextColor here as well as in the button colors pins the
                        // label color directly on the Text.
                        Text(
                            text = confirmText,
                            style = MaterialTheme.typography.headlineSmall,
                            color = confirmTextColor
                        )
                    }
                }
            }
        }
    }
}
