/*
 * Builds the play-history card from values already formatted by the caller. A header row puts the
 * title on the left and the count on the right, a summary paragraph follows, and then one row per
 * record. `PlayRecordRow` lays out a single record: a cropped cover image, a text column that
 * takes the free width, and a right-aligned column with the play length and, optionally, the
 * repeat count. No text is computed here; every string shown is a field of
 * `SleepReportContract.PlayRecordItemUi` or a parameter.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalvirix.rumian.feature.sleep.report.SleepReportContract

/**
 * Card listing what played during the session: the summary line, the count, then one row per
 * record with its cover, title, time range and play length.
 */
@Composable
fun SleepReportPlayRecordSection(
    title: String,
    text: String,
    countText: String,
    records: List<SleepReportContract.PlayRecordItemUi>
) {
    // This is the same card shell as the other report sections: full width, rounded by
    // `CardRadius`, with the card colour.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SleepReportDimens.CardRadius),
        color = SleepReportColors.Card
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = SleepReportDimens.CardInnerHorizontal,
                vertical = SleepReportDimens.CardInnerVertical
            )
        ) {
            // The title gets weight 1f, so it takes all the width the count text does not need.
            // This pushes the count to the right edge, however long the title is.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = SleepReportColors.TextStrong,
                    fontSize = SleepReportDimens.SectionTitle,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = countText,
                    color = SleepReportColors.TextWeak,
                    fontSize = SleepReportTypeScale.BodySmall
                )
            }
            // The summary sits 10dp under the header and always shows, even when there are no
            // records.
            Text(
                text = text,
                modifier = Modifier.padding(top = 10.dp),
                color = SleepReportColors.TextBody,
                fontSize = SleepReportTypeScale.BodySmall,
                lineHeight = SleepReportTypeScale.LineBody
            )
            // Each record is preceded by a 12dp spacer, including the first one, which separates
            // it from the summary. An empty list leaves only the header and the summary.
            records.forEach { record ->
                Spacer(Modifier.height(12.dp))
                PlayRecordRow(record)
            }
        }
    }
}

/**
 * One history row. It is private, so the only caller is the loop in
 * `SleepReportPlayRecordSection`.
 */
@Composable
private fun PlayRecordRow(record: SleepReportContract.PlayRecordItemUi) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Coil loads `record.cover` asynchronously. The image is cropped to fill a 44dp square
        // with compact rounded corners. The title doubles as the content description.
        AsyncImage(
            model = record.cover,
            contentDescription = record.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(SleepReportDimens.CompactRadius))
        )
        Spacer(Modifier.width(12.dp))
        // The text column has weight 1f, so it fills the space between the cover and the
        // right-hand column. The title and subtitle are cut to one line with an ellipsis, which
        // keeps row heights even.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = record.title,
                color = SleepReportColors.TextStrong,
                fontSize = SleepReportTypeScale.Body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = record.subtitle,
                color = SleepReportColors.TextWeak,
                fontSize = SleepReportTypeScale.Caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The time range has no line limit, so a long range can wrap and make the row taller.
            Text(
                text = record.timeRangeText,
                color = SleepReportColors.TextHint,
                fontSize = SleepReportTypeScale.Caption
            )
        }
        // The right-hand column aligns its lines to the end, so the play length and the repeat
        // count stay flush right.
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = record.playDurationText,
                color = SleepReportColors.TextBody,
                fontSize = SleepReportTypeScale.BodySmall
            )
            // The repeat line is added only when `repeatCountText` is non-null. Otherwise the
            // column holds just the play length.
            record.repeatCountText?.let {
                Text(text = it, color = SleepReportColors.TextHint, fontSize = SleepReportTypeScale.Caption)
            }
        }
    }
}
