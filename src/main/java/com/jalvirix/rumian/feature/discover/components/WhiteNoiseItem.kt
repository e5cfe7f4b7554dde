/*
 * Renders one discover card as an 80dp tile: a 48dp clickable square holding an icon, with the
 * title below it. Four flags (loading, playing, paused, selected) and the card's optional hex
 * color choose the background, border tint, icon color and shadow, and each value has its own
 * priority order. The icon is drawn as a loading indicator while loading, otherwise as a glyph
 * from the card's first icon code, otherwise as a drawable. VIP cards get a smaller, raised icon
 * and the private gold mark.
 */
package com.jalvirix.rumian.feature.discover.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import com.jalvirix.rumian.core.ui.theme.tint
import com.jalvirix.rumian.feature.discover.DiscoverCard

/**
 * Gold used only by the VIP mark, at full strength for the label and at 0.72 alpha for its side
 * lines.
 */
private val SoundVipGold = Color(0xFFC6A15A)

@Composable
fun WhiteNoiseItem(
  card: DiscoverCard,
  modifier: Modifier = Modifier,
  isSelected: Boolean = false,
  isPlaying: Boolean = false,
  isPaused: Boolean = false,
  isLoading: Boolean = false,
  fontFamily: FontFamily? = null,
  onClick: () -> Unit
) {
  val tokens = LocalSleepTokens.current
  val iconFontFamily = LocalIconFontFamily.current
  // An explicit fontFamily wins over the theme's icon font; if both are null, the glyph branch
  // below is never taken.
  val resolvedFontFamily = fontFamily ?: iconFontFamily
  // Remembered so the same source survives recomposition; it is passed to clickable with no
  // indication, so taps show no ripple.
  val interactionSource = remember { MutableInteractionSource() }

  val shape = RoundedCornerShape(18.dp)
  val innerSize = 48.dp

  // 卡片本体：背景点缀原色。
  val cardSurface = tokens.surface2
  val baseCardBg = cardSurface
  val baseCardBorder = tokens.strokeSubtle
  val baseCardTitleColor = tokens.textWeak

  // Keyed on colorHex, so the parse reruns only when the hex changes; a null result turns off
  // every color-dependent branch below.
  val parsedCardColor = remember(card.colorHex) {
    parseHexColorOrNull(card.colorHex)
  }

  val hasColor = parsedCardColor != null
  // Loading is checked first, then playing, then paused or selected. For example, a card that is
  // both loading and playing gets the 0.30 tint, not 0.38.
  val cardBg = when {
    isLoading && hasColor -> tint(baseCardBg, parsedCardColor, 0.30f)
    isPlaying && hasColor -> tint(baseCardBg, parsedCardColor, 0.38f)
    (isPaused || isSelected) && hasColor -> tint(baseCardBg, parsedCardColor, 0.22f)
    else -> baseCardBg
  }
  val cardTitleColor = when {
    isLoading -> tokens.textStrong
    isPlaying -> tokens.textStrong
    isPaused || isSelected -> tokens.textStrong
    else -> baseCardTitleColor
  }
  // Each state has its own alpha, ordered from loading to selected. Without a parsed color, every
  // state falls back to the subtle stroke token.
  val cardBorder = when {
    isLoading && hasColor -> parsedCardColor.copy(alpha = 0.30f)
    isPlaying && hasColor -> parsedCardColor.copy(alpha = 0.40f)
    isPaused && hasColor -> parsedCardColor.copy(alpha = 0.22f)
    isSelected && hasColor -> parsedCardColor.copy(alpha = 0.18f)
    else -> baseCardBorder.copy(alpha = 1f)
  }

  // icon：在暂停/选中态里提升色彩存在感；加载态也给一点点状态备注色。
  val innerIconBg = when {
    isPlaying && hasColor -> parsedCardColor
    isPlaying -> tokens.primary
    isLoading && hasColor -> parsedCardColor.copy(alpha = 0.14f)
    isPaused && hasColor -> parsedCardColor.copy(alpha = 0.10f)
    isSelected && hasColor -> parsedCardColor.copy(alpha = 0.08f)
    else -> tokens.surface0
  }
  // While loading, the card color is used when present and primary otherwise; the indicator is
  // drawn in this color.
  val iconColor = when {
    isLoading -> parsedCardColor ?: tokens.primary
    isPlaying -> if (hasColor) Color.White else tokens.onPrimary
    isPaused || isSelected -> Color.White
    else -> baseCardTitleColor
  }
  val cardTonalElevation = when {
    isPlaying -> 6.dp
    isLoading -> 3.dp
    else -> 0.dp
  }
  // The border value is only an inset width here; the padding below shrinks the tinted layer by it
  // rather than drawing a stroke.
  val cardBorderWidth = if (isPlaying || isLoading) 1.5.dp else 1.dp

  val iconCodeText = remember(card.iconCodes) {
    // Only the first icon code is used; a missing list entry or a blank string becomes null, which
    // leads to the drawable fallback.
    card.iconCodes.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
  }
  val iconText = remember(iconCodeText) {
    // A decoded result that is blank is also treated as absent.
    iconCodeText?.let(::decodeIconfontCode)?.takeIf { it.isNotBlank() }
  }
  val titleStyle = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
  // VIP glyphs are 2sp smaller and shifted 1dp up, leaving room for the VIP mark at the bottom of
  // the icon box.
  val iconFontSize = if (card.isVip) 22.sp else 24.sp
  val iconLineHeight = if (card.isVip) 22.sp else 24.sp
  val vipShiftUp = if (card.isVip) (-1).dp else 0.dp

  Column(
    modifier = modifier
      .size(80.dp)
      .semantics(mergeDescendants = false) {
        role = Role.Button
        // Suffixes are appended in a fixed order: title, then VIP, then loading, then at most one
        // of playing, paused or selected. For example, a VIP card that is playing reads as title,
        // VIP suffix, then the playing suffix.
        contentDescription = buildString {
          append(card.title)
          if (card.isVip) {
            append("，VIP")
          }
          if (isLoading) {
            append("，加载中")
          }
          if (isPlaying) {
            append("，正在播放")
          } else if (isPaused) {
            append("，已暂停")
          } else if (isSelected) {
            append("，已选择")
          }
        }
      },
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Box(
      modifier = Modifier.size(innerSize),
      contentAlignment = Alignment.Center
    ) {
      Surface(
        modifier = Modifier
          .matchParentSize()
          .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = !isLoading,
            onClick = onClick
          ),
        shape = shape,
        color = cardBg,
        tonalElevation = 0.dp,
        shadowElevation = cardTonalElevation
      ) {
        Box(
          modifier = Modifier
            .fillMaxSize()
            .padding(cardBorderWidth)
            .background(cardBorder.copy(alpha = cardBorder.alpha * 0.20f), shape),
          contentAlignment = Alignment.Center
        ) {
          Box(
            modifier = Modifier
              .size(42.dp)
              .background(innerIconBg, RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center
          ) {
            Box(
              modifier = Modifier.offset(y = vipShiftUp),
              contentAlignment = Alignment.Center
            ) {
              // Loading takes precedence over any icon, so the glyph or drawable is hidden until
              // loading ends.
              when {
                isLoading -> {
                  LoadingIndicator(
                    color = iconColor,
                    dotSize = 5.dp,
                    spacing = 4.dp
                  )
                }
                // The glyph needs both decoded text and a font family; if either is missing, the
                // drawable is used instead.
                iconText != null && resolvedFontFamily != null -> {
                  Text(
                    text = iconText,
                    color = iconColor,
                    fontSize = iconFontSize,
                    fontFamily = resolvedFontFamily,
                    textAlign = TextAlign.Center,
                    lineHeight = iconLineHeight
                  )
                }
                else -> {
                  AppIcon(
                    resId = AppIcons.whiteNoise,
                    contentDescription = null,
                    size = if (card.isVip) 21.dp else 22.dp,
                    tint = iconColor
                  )
                }
              }
            }
            // Declared after the offset box, so it is drawn on top of the icon and aligned to the
            // bottom of the 42dp box rather than moved by the offset.
            if (card.isVip) {
              SoundVipMark(
                modifier = Modifier
                  .align(Alignment.BottomCenter)
                  .padding(bottom = 4.dp)
              )
            }
          }
        }
      }
    }
    Text(
      text = card.title,
      modifier = Modifier.padding(top = 7.dp),
      style = titleStyle,
      color = cardTitleColor,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      textAlign = TextAlign.Center
    )
  }
}

/**
 * Draws a 7dp-high row of a short gold line, a 6sp VIP label and a matching line, all
 * left-aligned.
 */
@Composable
private fun SoundVipMark(
  modifier: Modifier = Modifier
) {
  Row(
    modifier = modifier.height(7.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start
  ) {
    // Each side line is 4dp wide and 0.5dp tall, with a large corner radius so the ends are fully
    // rounded.
    Box(
      modifier = Modifier
        .width(4.dp)
        .height(0.5f.dp)
        .background(SoundVipGold.copy(alpha = 0.72f), RoundedCornerShape(999.dp))
    )
    // The line height matches the 6sp font size so the label fits inside the 7dp row.
    Text(
      text = "VIP",
      modifier = Modifier.padding(horizontal = 2.dp),
      color = SoundVipGold,
      fontSize = 6.sp,
      lineHeight = 6.sp,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Center
    )
    Box(
      modifier = Modifier
        .width(4.dp)
        .height(0.5f.dp)
        .background(SoundVipGold.copy(alpha = 0.72f), RoundedCornerShape(999.dp))
    )
  }
}
