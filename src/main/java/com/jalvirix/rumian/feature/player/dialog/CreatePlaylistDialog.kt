/*
 * Shows the new-playlist form as a stateless dialog. The field displays name and reports every
 * edit through onNameChange, cancel and outside dismissal call onDismiss, and create calls
 * onConfirm. Nothing is composed while visible is false, so showing and hiding the dialog is
 * entirely the caller's job.
 */
package com.jalvirix.rumian.feature.player.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.component.TextAction

/**
 * Name input for a new playlist. The caller holds the name, so it survives while the dialog is
 * hidden; checking for a blank name is left to onConfirm.
 */
@Composable
fun CreatePlaylistDialog(
    visible: Boolean,
    name: String,
    onNameChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early removes the Dialog window from composition as soon as visible turns false,
    // and also skips the theme reads below.
    if (!visible) return
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // Passing onDismiss as the dismiss request makes back presses and outside taps behave like the
    // cancel action.
    Dialog(onDismissRequest = onDismiss) {
        // widthIn(max = 360.dp) before fillMaxWidth lets the surface fill the dialog width but
        // never exceed 360dp.
        Surface(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(radii.xl),
            color = tokens.surfaceElevated,
        ) {
            Column(
                modifier = Modifier.padding(spacing.md),
                verticalArrangement = Arrangement.spacedBy(spacing.md),
            ) {
                Text(
                    text = "新建播单",
                    color = tokens.textStrong,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The field is controlled: it shows name, so a typed character appears only after
                // the caller writes it back through onNameChange. singleLine keeps Enter from
                // adding a line break.
                BasicTextField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(radii.sm))
                        .background(tokens.surfaceSoft)
                        .padding(horizontal = spacing.md, vertical = spacing.sm),
                    value = name,
                    onValueChange = onNameChange,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = tokens.textStrong),
                    cursorBrush = SolidColor(tokens.primary),
                )
                // Each action has weight(1f), so the two split the row equally.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing.sm),
                ) {
                    // No colour is passed, so cancel uses the weak text colour. Empty padding and
                    // the touchTarget minimum height keep a full-size tap area.
                    TextAction(
                        text = "取消",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        minHeight = spacing.touchTarget,
                        contentPadding = PaddingValues(),
                    )
                    // Create is tinted with the primary colour to set it apart from cancel.
                    TextAction(
                        text = "创建",
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        minHeight = spacing.touchTarget,
                        contentPadding = PaddingValues(),
                        color = tokens.primary,
                    )
                }
            }
        }
    }
}
