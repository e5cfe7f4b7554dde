package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
private fun GuideCheckCircle(checked: Boolean, color: Color) {
    Box(Modifier.size(19.dp), contentAlignment = Alignment.Center) {
        // Radius and stroke are in raw pixels, not dp. The stroke is centred on the circle's path,
        // so half of the 1.25px width falls outside the radius; the 1.05px inset keeps the ring
        // inside the 19dp box.
        Canvas(Modifier.fillMaxSize()) {
            // Outlined ring; the check mark is drawn as text on top when checked.
            drawCircle(
                color = color,
                radius = size.minDimension / 2f - 1.05f,
                style = Stroke(width = 1.25f),
            )
        }
        if (checked) {
            // lineHeight matches fontSize so the glyph adds no extra line spacing and stays
            // centred in the ring.
            Text(
                "\u2713",
                color = SleepImmersiveColors.textNormal,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 11.sp,
            )
        }
    }
}
@Composable
private fun SleepStartPlacementIllustration(
    modifier: Modifier = Modifier,
) {
    // Fit scales the whole illustration into the bounds and keeps its aspect ratio, without
    // cropping.
    Image(
        painter = painterResource(id = R.drawable.img_sleep_phone_bedside_guide),
        contentDescription = "将手机平放在床垫或枕边的床面上，请勿放床头柜",
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}
@Composable
private fun TopRightAction(modifier: Modifier = Modifier, color: Color, onClick: () -> Unit) {
    // Insets and padding come before size and the click handler, so only the topActionTouch square
    // responds to taps, not the padded margin.
    Box(
        modifier = modifier
            .statusBarsPadding()
            .padding(top = SleepDimens.topActionPadTop, end = SleepDimens.topActionPadEnd)
            .size(SleepDimens.topActionTouch)
            .sleepNoRippleClickable(onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(
            icon = AppIcons.slider,
            contentDescription = "调节",
            size = SleepDimens.topActionIcon,
            tint = color,
        )
    }
}
