package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

// Tappable search icon that shows no press indication and is tinted from the sleep theme tokens.
@Composable
private fun DiscoverSearchButton(
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  val t = LocalSleepTokens.current
  // Remembered so the same interaction source survives recomposition; this clickable overload
  // takes one alongside the null indication.
  val interactionSource = remember { MutableInteractionSource() }
  // The 40dp box gives a tap area twice the 20dp icon's size, with the icon centred inside it.
  Box(
    modifier = modifier
      .size(40.dp)
      .clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { onClick() },
      ),
    contentAlignment = Alignment.Center,
  ) {
    AppIcon(AppIcons.Search, "搜索", size = 20.dp, tint = t.textStrong)
  }
}
