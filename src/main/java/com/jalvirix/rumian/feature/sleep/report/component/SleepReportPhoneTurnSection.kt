/*
 * Draws a full-width rounded card holding a section title and one body paragraph, both passed in
 * as finished strings. The two strings are wrapped once in a `PhoneTurnVisualUi` holder, and the
 * card reads its title and body from that holder. Shape, colours and sizes all come from the
 * report's shared dimension, colour and type-scale objects, so this card matches the other report
 * cards.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Card with the phone-use title and the summary text built with the report.
 */
@Composable
fun SleepReportPhoneTurnSection(
    title: String,
    text: String
) {
    // Keyed on both strings, so the holder is rebuilt only when the title or the text changes, not
    // on every recomposition.
    val ui = remember(title, text) { PhoneTurnVisualUi(title = title, text = text) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = SleepReportColors.Card
    ) {
        // Inner padding uses the same card insets as the other report cards, so their contents
        // line up.
        Column(
            modifier = Modifier.padding(
                horizontal = SleepReportDimens.CardInnerHorizontal,
                vertical = SleepReportDimens.CardInnerVertical
            )
        ) {
            // The line height equals the font size, so a title that wraps keeps its lines tight.
            Text(
                text = ui.title,
                color = SleepReportColors.TextStrong,
                fontSize = SleepReportDimens.SectionTitle,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportDimens.SectionTitle
            )
            // The top padding of 12dp separates the body from the title. The body uses the body
            // line height, unlike the tighter title.
            Text(
                text = ui.text,
                modifier = Modifier.padding(top = 12.dp),
                color = SleepReportColors.TextBody,
                fontSize = SleepReportTypeScale.BodySmall,
                lineHeight = SleepReportTypeScale.LineBody
            )
        }
    }
}
