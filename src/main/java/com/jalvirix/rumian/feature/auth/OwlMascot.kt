/*
 * Draws an animated owl mascot on a pale-blue circular badge. One infinite transition drives a
 * slow breathing scale and a mood-dependent rotation: a brief nod for Greeting, a back-and-forth
 * tilt for Assistant. A separate coroutine toggles a blink flag that swaps the open-eye and
 * closed-eye drawables.
 */
package com.jalvirix.rumian.feature.auth

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.R
import kotlinx.coroutines.delay

@Composable
fun OwlMascot(mood: OwlMood, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "owl_mascot")
    // Scale swings from 0.985 to 1.025 and back, taking 2.6 s each way, and is applied to both
    // axes below.
    val breathe by transition.animateFloat(
        initialValue = 0.985f,
        targetValue = 1.025f,
        animationSpec = infiniteRepeatable(tween(2600, easing = LinearEasing), RepeatMode.Reverse),
        label = "breathe"
    )
    // In each 2.2 s cycle the angle holds at 0 until 1.2 s, peaks at 4 degrees at 1.45 s and is
    // back to 0 by 1.75 s; for Assistant every keyframe is 0, so it stays still.
    val greetingNod by transition.animateFloat(0f, if (mood == OwlMood.Greeting) 4f else 0f, infiniteRepeatable(keyframes {
        durationMillis = 2200
        0f at 0
        0f at 1200
        (if (mood == OwlMood.Greeting) 4f else 0f) at 1450
        0f at 1750
        0f at 2200
    }, RepeatMode.Restart), label = "greetingNod")
    // For Assistant this swings between -3 and 5 degrees over 1.8 s each way; in Greeting both
    // ends are 0, so it never moves.
    val assistantTilt by transition.animateFloat(
        initialValue = if (mood == OwlMood.Assistant) -3f else 0f,
        targetValue = if (mood == OwlMood.Assistant) 5f else 0f,
        animationSpec = infiniteRepeatable(
            tween(if (mood == OwlMood.Assistant) 1800 else 1200, easing = FastOutSlowInEasing),
            if (mood == OwlMood.Assistant) RepeatMode.Reverse else RepeatMode.Restart
        ),
        label = "assistantTilt"
    )
    val motionRotation = if (mood == OwlMood.Greeting) greetingNod else assistantTilt

    // 眨眼：在睁眼/闭眼两帧之间切换。
    var blink by remember { mutableStateOf(false) }
    // Keyed on Unit, so the loop starts once when the mascot enters composition, a mood change
    // does not restart it, and it is cancelled when the mascot leaves.
    LaunchedEffect(Unit) {
        delay(3200)
        blink = true
        delay(120)
        // Each pass keeps the eyes open for 1.8 s, does a quick double blink in 90 ms steps, stays
        // open for 3.2 s, then closes for 120 ms.
        while (true) {
            blink = false
            delay(1800)
            blink = true
            delay(90)
            blink = false
            delay(90)
            blink = true
            delay(90)
            blink = false
            delay(3200)
            blink = true
            delay(120)
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(230.dp)) {
            drawCircle(color = Color(0xFFDCEBFA), radius = size.minDimension / 2f, center = center)
        }
        Box(
            modifier = Modifier
                .size(230.dp)
                .clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The 330 dp image is larger than its 230 dp circular parent and shifted 39 dp down,
            // so the clip trims its edges, including any scaled or rotated overflow.
            Image(
                painter = painterResource(if (blink) R.drawable.owl_close else R.drawable.owl_open),
                contentDescription = "咕咕猫头鹰",
                modifier = Modifier
                    .size(330.dp)
                    .offset(y = 39.dp)
                    .graphicsLayer {
                        scaleX = breathe
                        scaleY = breathe
                    }
                    .rotate(motionRotation),
                contentScale = ContentScale.Crop
            )
        }
    }
}
