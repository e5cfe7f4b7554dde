package com.jalvirix.rumian.feature.sleep

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable

// Guide shown on the sleep start placement step: fades in or out, and lays out the phone
// illustration, the instruction text, the next button and the "don't show again" row.
@Composable
private fun SleepStartPlacementGuideContent(
    dontShowAgain: Boolean,
    hidden: Boolean,
    onToggleDontShowAgain: () -> Unit,
    onNext: () -> Unit,
) {
    val textPrimary = SleepImmersiveColors.textSoft
    val textSecondary = SleepImmersiveColors.textSubtle
    val secondaryButtonContainer = SleepImmersiveColors.surfaceMuted
    val guideAlpha by animateFloatAsState(
        targetValue = if (hidden) 0f else 1f,
        animationSpec = tween(durationMillis = 180, easing = LinearEasing),
        label = "sleepPlacementGuideAlpha",
    )
    // The padding and navigation bar inset come before this in the modifier chain, so maxWidth and
    // maxHeight below exclude them. On a 412dp-wide screen maxWidth is 356dp.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(horizontal = 28.dp)
            .graphicsLayer {
                alpha = guideAlpha
                // ModulateAlpha applies the fade to each draw call instead of rendering into an
                // offscreen buffer first. Hiding only fades the content; the layout keeps its
                // space.
                compositingStrategy = CompositingStrategy.ModulateAlpha
            },
    ) {
        // Below 720dp of usable height, a smaller ratio and tighter bounds are used for each gap.
        val compactHeight = maxHeight < 720.dp
        // At 800dp: 800 × 0.145 = 116dp, which is inside 108..136. At 640dp: 640 × 0.128 ≈ 82dp,
        // raised to the 86dp floor.
        val illustrationTop = (maxHeight * if (compactHeight) 0.128f else 0.145f)
            .coerceIn(if (compactHeight) 86.dp else 108.dp, if (compactHeight) 108.dp else 136.dp)
        // At 356dp wide: 356 × 0.665 ≈ 237dp. That is kept on compact screens but raised to 252dp
        // otherwise.
        val illustrationSize = (maxWidth * 0.665f)
            .coerceIn(if (compactHeight) 236.dp else 252.dp, if (compactHeight) 276.dp else 296.dp)
        val illustrationToText = (maxHeight * 0.038f).coerceIn(28.dp, 36.dp)
        // At 800dp: 800 × 0.112 ≈ 90dp, inside 82..104.
        val textToButton = (maxHeight * if (compactHeight) 0.098f else 0.112f)
            .coerceIn(if (compactHeight) 66.dp else 82.dp, if (compactHeight) 84.dp else 104.dp)
        // At 356dp wide: 356 × 0.46 ≈ 164dp, raised to the 174dp floor.
        val buttonWidth = (maxWidth * 0.46f).coerceIn(174.dp, 198.dp)

        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(illustrationTop))
            SleepStartPlacementIllustration(
                modifier = Modifier.size(illustrationSize),
            )
            Spacer(modifier = Modifier.height(illustrationToText))
            Text(
                text = "将手机平放在床垫或枕边的床面上，请勿放床头柜",
                color = textPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.height(textToButton))
            Surface(
                onClick = onNext,
                modifier = Modifier
                    .width(buttonWidth)
                    .height(48.dp),
                shape = RoundedCornerShape(999.dp),
                color = secondaryButtonContainer,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {
            }
            Spacer(modifier = Modifier.height(18.dp))
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .sleepNoRippleClickable(onClick = onToggleDontShowAgain)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GuideCheckCircle(dontShowAgain, textSecondary)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "不再提示",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
