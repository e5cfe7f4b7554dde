package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons

// ------------------- Colors -------------------

object WingmanSleepColors {
    val PanelBg = Color(0xFF0F0A16)
    val CardBg = Color(0xFF110C18)
    val CardBgStrong = Color(0xFF140F1E)
    val TextPrimary: Color
        /**
         * Theme-backed, so it can only be read inside a composition. Plain Color constants in this
         * object can be used anywhere.
         */
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurface
    val TextSecondary = Color(0xFFB8B6C2)
    val TextTertiary = Color(0xFF8E8C9A)
    val TextQuaternary = Color(0xFF5C5A66)
    val AccentLilac = Color(0xFFC4B5FD)
    val AccentBlue = Color(0xFF5E8DF5)
    val RedWarm = Color(0xFFE07565)
    val YellowWarm = Color(0xFFE3A14A)
    val Good = Color(0xFF7DCB95)
    val BtnPrimaryBg: Color
        /**
         * Also resolved from the current theme at call time, so it follows light and dark schemes
         * without a recomposition-independent copy.
         */
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.primary
    val BtnPrimaryFg = Color(0xFF1F1533)
    val BtnDangerBg = Color(0xFF2A0F12)
    val BtnDangerBorder = Color(0xFF5A2228)

    val StageAwake = Color(0xFFFFB066)
    val StageRem = Color(0xFFA78BFA)
    val StageLight = Color(0xFF7DB7E8)
    val StageDeep = Color(0xFF5E8DF5)
    /**
     * Alias, not a distinct hue, so generic "asleep" segments draw identically to deep sleep.
     */
    val StageAsleepGeneric = StageDeep
}

// ------------------- Dimensions -------------------

object SleepDimens {
    val screenHPad: Dp = 22.dp
    val rowGap: Dp = 18.dp

    val cardRadius: Dp = 18.dp
    val cardRadiusSmall: Dp = 14.dp
    val cardPad: Dp = 16.dp
    val cardPadRow: Dp = 14.dp

    /**
     * Any radius at least half the pill's height gives fully round ends, because
     * RoundedCornerShape clamps each corner to half the smaller side.
     */
    val pillRadius: Dp = 999.dp
    val pillHPad: Dp = 10.dp
    val pillVPad: Dp = 5.dp

    val topbarTitle = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.7).sp)
    val topbarSubtitle = TextStyle(fontSize = 13.sp)

    val sectionMarkTxt: TextUnit = 12.sp
    val sectionMarkLetter: TextUnit = 0.5.sp

    val cardTitle = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
    val cardTitleSm = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)
    val cardMeta = TextStyle(fontSize = 12.sp)
    val cardMetaSm = TextStyle(fontSize = 11.sp)

    val listRowTitle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    val listRowTimeGap: Dp = 14.dp

    val mini = TextStyle(fontSize = 10.5.sp)
    val tiny = TextStyle(fontSize = 9.sp)

    val btnPadLarge = PaddingValues(horizontal = 18.dp, vertical = 14.dp)
    val btnPadMedium = PaddingValues(horizontal = 14.dp, vertical = 10.dp)
    val btnRadiusLarge: Dp = 14.dp
    val btnRadiusMedium: Dp = 12.dp

    // Phase icons inside circles
    val quoteIcon: Dp = 42.dp
    val quoteIconPad: Dp = 10.dp

    val headphoneIcon: Dp = 14.dp
    val headphoneIconPad: Dp = 5.dp

    // Score cluster (ring + number)
    val scoreOuterPance: Dp = 11.dp
    val scoreOuterPanceXL: Dp = 12.dp
    val numSize: Dp = 24.dp
    val numSizeXL: Dp = 28.dp
    val numLineHeight: TextUnit = 26.sp
    val numLineHeightXL: TextUnit = 30.sp

    // Waveform cluster
    val watchIcon: Dp = 14.dp
    val waveGapXL: Dp = 14.dp

    // Trend mini-chart
    val miniTrendIcon: Dp = 10.5.dp
    val miniTrendBars: Dp = 1.5.dp
    val miniTrendH: Dp = 42.dp

    // Card inner spacers
    val cardGapXS: Dp = 4.dp
    val cardGapS: Dp = 6.dp

    // Alarm cluster
    val alarmPillHPad: Dp = 14.dp
    val alarmPillVPad: Dp = 10.dp
    val alarmIcon: Dp = 12.dp

    val disclaimer = TextStyle(fontSize = 11.sp)
    /**
     * Only a plain constant color can be baked in here. Object initialisation runs outside
     * composition, so a theme-backed color like TextPrimary cannot be used.
     */
    val diaryContent = TextStyle(fontSize = 13.5.sp, color = WingmanSleepColors.TextSecondary)
}

// ------------------- Top bar -------------------

/**
 * Side CTA — same chrome as HeaderIconBtn, but content-sized with label text.
 *
 * FilledTonalButton with the theme-aware buttonContainer + labelText from
 * AppColors. Works reliably in both light and dark modes — the container
 * uses a translucent brand tint (not a pure-white glass fill), so button
 * labels like "添加闹钟" stay readable on bright page backgrounds.
 */
@Composable
fun HeaderPillBtn(
    label: String,
    fallbackIcon: ImageVector,
    nikiIconPath: String?,
    onClick: () -> Unit
) {
    // One color drives the fallback icon tint and the label, so both always match the container
    // chosen below.
    val contentColor = ui.buttonLabelText
    // Explicit colors override the library defaults (which are a light
    // translucent + onSurface text — illegible in light fallback).
    FilledTonalButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 44.dp),
        shape = RoundedCornerShape(999.dp),
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = ui.buttonContainer,
            contentColor = contentColor,
        ),
    ) {
        // A non-null path loads that file as an image with no tint, keeping its own colors. Only a
        // null path falls back to the tinted vector icon.
        if (nikiIconPath != null) {
            androidx.compose.foundation.Image(
                painter = coil3.compose.rememberAsyncImagePainter(
                    java.io.File(nikiIconPath),
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        } else {
            Icon(
                painter = rememberVectorPainter(image = fallbackIcon),
                contentDescription = null,
                tint = contentColor,
                modifier = Modifier.size(16.dp),
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            color = contentColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ------------------- Alarm pill -------------------

@Composable
private fun AlarmPill(
    text: String,
    tagText: String,
    onClick: () -> Unit,
    containerColor: Color,
    iconTint: Color,
    textTint: Color,
    tagTint: Color
) {
    val shape = RoundedCornerShape(999.dp)
    // Zero elevations keep the pill flat with exactly containerColor and no shadow.
    Surface(
        modifier = Modifier.wrapContentWidth().sleepNoRippleClickable(onClick = onClick),
        shape = shape,
        color = containerColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = SleepDimens.alarmPillHPad,
                vertical = SleepDimens.alarmPillVPad
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Unlike the header button, this icon carries a content description, so it is
            // announced separately from the time text.
            AppIcon(
                AppIcons.clockFill,
                contentDescription = "闹钟",
                size = SleepDimens.alarmIcon,
                tint = iconTint
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text,
                color = textTint,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Same 8dp gap as after the icon, so the icon, time and tag are evenly spaced.
            Spacer(Modifier.width(8.dp))
            Text(
                tagText,
                color = tagTint,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            )
        }
    }
}

// ------------------- Small utilities -------------------

private data class TrendPoint(val score: Int, val isToday: Boolean)

// --------- Generic row for "闹钟 / 输液 / 复诊" that shows trailing time on right ---------
