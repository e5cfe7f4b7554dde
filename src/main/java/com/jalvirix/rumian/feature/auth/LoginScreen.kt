/*
 * Draws a full-screen login page: a title, a close button, an animated owl and typed greeting, a
 * primary login button with a loading spinner, an agreement checkbox with tappable policy links, a
 * skip link and a confirmation dialog. LoginScreen keeps no login state of its own. It reads
 * LoginUiState and turns each tap into a LoginUiEvent for onEvent, except the two policy links,
 * which go straight to their own callbacks. The owl mood and the greeting text run in separate
 * coroutines on the same delay timetable, so the mood index advances on the same schedule as the
 * text index. ClickableAgreementText finds which link was tapped from string annotations that the
 * agreement row and the dialog push around their link spans.
 */
package com.jalvirix.rumian.feature.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.delay

/**
 * Stateless screen: isLoading, agreedProtocol and showAgreementDialog all come from state, so the
 * UI only changes after the caller handles the event and supplies a new LoginUiState.
 */
@Composable
fun LoginScreen(
    state: LoginUiState,
    onEvent: (LoginUiEvent) -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    // Passes the same bg1 color that the Surface below paints as the page background.
    RememberSystemBarStyle(SystemBarState.default(tokens.bg1))

    // The interaction sources are remembered so they survive recomposition. They are paired with
    // indication = null on the close and skip taps, so those taps show no press ripple.
    val closeInteractionSource = remember { MutableInteractionSource() }
    val skipInteractionSource = remember { MutableInteractionSource() }
    Surface(modifier = Modifier.fillMaxSize(), color = tokens.bg1) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = spacing.xxl)
        ) {
            Text(
                text = "登录以解锁更多功能",
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 18.dp),
                color = tokens.textStrong,
                style = MaterialTheme.typography.labelLarge
            )


            // Close button as a 40dp circle pinned to the top-right corner inside the horizontal
            // padding; a tap only emits OnCloseClick.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp)
                    .size(40.dp)
                    .background(tokens.surface2, CircleShape)
                    .clickable(
                        interactionSource = closeInteractionSource,
                        indication = null
                    ) { onEvent(LoginUiEvent.OnCloseClick) },
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    resId = AppIcons.loginClose,
                    contentDescription = "关闭",
                    modifier = Modifier.size(20.dp),
                    tint = tokens.textWeak
                )
            }

            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Read during composition, so this Column recomposes each time the greeting
                // coroutine moves to the next text and the owl changes mood.
                val loginMood = rememberGreetingMood()
                OwlMascot(
                    mood = loginMood,
                    modifier = Modifier.size(230.dp)
                )

                Spacer(modifier = Modifier.height(22.dp))

                // The fixed 74dp height keeps the button below from moving up and down while
                // characters are typed in and deleted.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(74.dp),
                    contentAlignment = Alignment.Center
                ) {
                    AnimatedGreetingBlock(
                        textColor = tokens.textStrong,
                        cursorIdleColor = tokens.stroke,
                        cursorActiveColor = tokens.textStrong
                    )
                }

                Spacer(modifier = Modifier.height(34.dp))


                // While loading, the label changes and enabled is false, so repeated taps cannot
                // send a second OnWechatLoginClick until isLoading clears.
                LoginPrimaryButton(
                    text = if (state.isLoading) "登录中..." else "微信一键登录",
                    backgroundColor = tokens.primary,
                    textColor = tokens.onPrimary,
                    enabled = !state.isLoading,
                    leading = {
                    },
                    onClick = { onEvent(LoginUiEvent.OnWechatLoginClick) }
                )

                // The slot is always 52dp tall whether or not the spinner shows, so the layout
                // does not shift when loading starts or ends.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    contentAlignment = Alignment.Center
                ) {
                    if (state.isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = tokens.primary,
                            strokeWidth = 2.5.dp
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(bottom = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Checked state round-trips through onEvent; the row toggles relative to the
                // checked value it was given, so rapid taps before a new state arrives send the
                // same value again.
                AgreementRow(
                    checked = state.agreedProtocol,
                    hintColor = tokens.textWeak,
                    linkColor = tokens.textStrong,
                    uncheckedBorderColor = tokens.stroke,
                    checkedTint = tokens.textStrong,
                    onCheckedChange = { checked ->
                        onEvent(LoginUiEvent.OnAgreementCheckedChange(checked))
                    },
                    onUserAgreementClick = onUserAgreementClick,
                    onPrivacyPolicyClick = onPrivacyPolicyClick
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "不登录直接使用",
                    modifier = Modifier.clickable(
                        interactionSource = skipInteractionSource,
                        indication = null
                    ) { onEvent(LoginUiEvent.OnSkipClick) },
                    color = tokens.primary,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
                )
            }
        }
    }

    // Placed outside the Surface and driven only by state.showAgreementDialog; dismiss and confirm
    // become events, and hiding the dialog is left to the caller.
    AgreementConfirmDialog(
        visible = state.showAgreementDialog,
        onDismiss = { onEvent(LoginUiEvent.OnAgreementDialogDismiss) },
        onConfirm = { onEvent(LoginUiEvent.OnAgreementDialogConfirm) },
        onUserAgreementClick = onUserAgreementClick,
        onPrivacyPolicyClick = onPrivacyPolicyClick
    )
}

/**
 * Returns Greeting while the first text is being cycled and Assistant for the second. It mirrors
 * AnimatedGreetingBlock's timing without building any visible text.
 */
@Composable
private fun rememberGreetingMood(): OwlMood {
    val texts = remember { listOf("你好，我是咕咕", "你的睡眠助手") }
    val currentTextIndex = remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the loop starts once when this enters composition and runs until it
    // leaves. The delays match AnimatedGreetingBlock: 200ms per character typed, 1800ms hold, 90ms
    // per character deleted, then 250ms. For a 7-character text, one pass takes 1400 + 1800 + 630
    // + 250 = 4080ms.
    LaunchedEffect(Unit) {
        while (true) {
            val full = texts[currentTextIndex.intValue]
            repeat(full.length) { ti ->
                delay(200)
            }
            delay(1800)
            repeat(full.length) {
                delay(90)
            }
            // The modulo wraps the index: with two texts it goes 0, 1, 0, 1, and each change
            // recomposes callers that read the returned mood.
            currentTextIndex.intValue = (currentTextIndex.intValue + 1) % texts.size
            delay(250)
        }
    }
    // Any index other than 0 maps to Assistant, so added texts beyond the second would all share
    // that mood.
    return if (currentTextIndex.intValue == 0) OwlMood.Greeting else OwlMood.Assistant
}

/**
 * Types each text one character at a time, holds it, deletes it, then moves on to the next text in
 * an endless loop. Beside the text sits a round cursor dot that blinks between two colors.
 */
@Composable
private fun AnimatedGreetingBlock(
    textColor: Color,
    cursorIdleColor: Color,
    cursorActiveColor: Color
) {
    val texts = remember { listOf("你好，我是咕咕", "你的睡眠助手") }
    val currentTextIndex = remember { mutableIntStateOf(0) }
    // These are local remembered states, so the animation restarts from the first text and an
    // empty string each time this block leaves and re-enters composition.
    val visibleText = remember { mutableStateOf("") }
    val cursorColor = remember { mutableStateOf(cursorIdleColor) }

    LaunchedEffect(Unit) {
        while (true) {
            val full = texts[currentTextIndex.intValue]
            visibleText.value = ""
            // Indices 0..n-1 show prefixes of length 1..n; for a 3-character text the lengths are
            // 1, 2, 3, each held 200ms.
            full.indices.forEach { ti ->
                visibleText.value = full.substring(0, ti + 1)
                delay(200)
            }
            delay(1800)
            // The reversed indices n-1..0 cut to prefix lengths n-1 down to 0. For 3 characters
            // the lengths are 2, 1, 0, so the text ends empty before the index advances.
            full.indices.reversed().forEach { ti ->
                visibleText.value = full.substring(0, ti)
                delay(90)
            }
            currentTextIndex.intValue = (currentTextIndex.intValue + 1) % texts.size
            delay(250)
        }
    }

    // Keyed on both colors, so a theme change cancels and restarts the blink with the new pair.
    // The dot is idle for 450ms, then alternates active and idle every 450ms, a 900ms cycle.
    LaunchedEffect(cursorIdleColor, cursorActiveColor) {
        cursorColor.value = cursorIdleColor
        delay(450)
        while (true) {
            cursorColor.value = cursorActiveColor
            delay(450)
            cursorColor.value = cursorIdleColor
            delay(450)
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // maxLines = 1 keeps a long prefix from wrapping and pushing against the fixed 74dp box
        // around this block.
        Text(
            text = visibleText.value,
            color = textColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Medium)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Box(
            modifier = Modifier
                .size(18.dp)
                .background(cursorColor.value, CircleShape)
        )
    }
}

/**
 * Pill-shaped full-width button. When enabled is false, only the click is disabled; the colors
 * stay the same, and the caller changes the label instead.
 */
@Composable
private fun LoginPrimaryButton(
    text: String,
    backgroundColor: Color,
    textColor: Color,
    enabled: Boolean,
    leading: @Composable () -> Unit,
    borderColor: Color = Color.Transparent,
    onClick: () -> Unit
) {
    // The 999dp corner radius is far more than half of the 56dp height, so the ends come out fully
    // rounded. With the default transparent borderColor, the 1dp border draws nothing visible.
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .height(56.dp)
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor),
        shadowElevation = 0.dp
    ) {
        // The leading slot is pinned to the start while the label is centered on the whole button,
        // so the label stays centered whatever the leading content's width.
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp)) {
            Box(modifier = Modifier.align(Alignment.CenterStart)) {
                leading()
            }
            Text(
                text = text,
                modifier = Modifier.align(Alignment.Center),
                color = textColor,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/**
 * Checkbox plus agreement sentence. Only the 18dp box toggles agreement; taps on the text go to
 * ClickableAgreementText, and only the two link spans react there.
 */
@Composable
private fun AgreementRow(
    checked: Boolean,
    hintColor: Color,
    linkColor: Color,
    uncheckedBorderColor: Color,
    checkedTint: Color,
    onCheckedChange: (Boolean) -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When checked, the icon is drawn at 20dp inside an 18dp box, while the unchecked ring is
        // 16dp. The tap area stays 18dp either way.
        Box(
            modifier = Modifier
                .size(18.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) { onCheckedChange(!checked) },
            contentAlignment = Alignment.Center
        ) {
            if (checked) {
                AppIcon(
                    resId = AppIcons.approved,
                    contentDescription = "已同意",
                    modifier = Modifier.size(20.dp),
                    tint = checkedTint
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .border(1.dp, uncheckedBorderColor, CircleShape)
                )
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        val agreementText = buildAnnotatedString {
            // colors come from token params
            withStyle(
                SpanStyle(
                    color = hintColor,
                    fontSize = MaterialTheme.typography.bodySmall.fontSize
                )
            ) { append("已阅读并同意 ") }
            // Each push/pop pair wraps only the link span, so the annotation covers exactly the
            // characters of that link and not the separators around it.
            pushStringAnnotation(tag = AgreementTagUser, annotation = AgreementTagUser)
            withStyle(
                SpanStyle(
                    color = linkColor,
                    fontSize = MaterialTheme.typography.bodySmall.fontSize,
                    fontWeight = FontWeight.Bold
                )
            ) { append("《用户协议》") }
            pop()
            withStyle(
                SpanStyle(
                    color = hintColor,
                    fontSize = MaterialTheme.typography.bodySmall.fontSize
                )
            ) { append("、") }
            pushStringAnnotation(tag = AgreementTagPrivacy, annotation = AgreementTagPrivacy)
            withStyle(
                SpanStyle(
                    color = linkColor,
                    fontSize = MaterialTheme.typography.bodySmall.fontSize,
                    fontWeight = FontWeight.Bold
                )
            ) { append("《隐私政策》") }
            pop()
        }

        // The base style carries hintColor, but each span also sets its own color and size, so the
        // spans decide what is shown.
        ClickableAgreementText(
            text = agreementText,
            style = MaterialTheme.typography.bodySmall.copy(color = hintColor),
            onUserAgreementClick = onUserAgreementClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick
        )
    }
}

/**
 * Wraps SleepConfirmDialog with fixed titles and button labels. Its body repeats the agreement
 * sentence with tappable links, colored with the primary token and sized at labelLarge rather than
 * bodySmall.
 */
@Composable
private fun AgreementConfirmDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    SleepConfirmDialog(
        visible = visible,
        title = "温馨提示",
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        containerColor = tokens.surfaceElevated,
        titleColor = tokens.textStrong,
        cancelText = "不同意",
        cancelColor = tokens.textWeak,
        confirmText = "同意并登录",
        confirmTextColor = tokens.onPrimary,
        body = {
            val contentColor = tokens.textWeak
            val linkColor = tokens.primary
            val text = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = contentColor,
                        fontSize = MaterialTheme.typography.labelLarge.fontSize
                    )
                ) { append("为了更好地为你提供服务，请先阅读并接受") }
                // Uses the same tags as AgreementRow, so one ClickableAgreementText handler serves
                // both places.
                pushStringAnnotation(tag = AgreementTagUser, annotation = AgreementTagUser)
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        fontSize = MaterialTheme.typography.labelLarge.fontSize,
                        fontWeight = FontWeight.Bold
                    )
                ) { append("《用户协议》") }
                pop()
                withStyle(
                    SpanStyle(
                        color = contentColor,
                        fontSize = MaterialTheme.typography.labelLarge.fontSize
                    )
                ) { append("和") }
                pushStringAnnotation(tag = AgreementTagPrivacy, annotation = AgreementTagPrivacy)
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        fontSize = MaterialTheme.typography.labelLarge.fontSize,
                        fontWeight = FontWeight.Bold
                    )
                ) { append("《隐私政策》") }
                pop()
                withStyle(
                    SpanStyle(
                        color = contentColor,
                        fontSize = MaterialTheme.typography.labelLarge.fontSize
                    )
                ) { append("。") }
            }
            ClickableAgreementText(
                text = text,
                style = MaterialTheme.typography.labelLarge.copy(
                    color = contentColor,
                    fontWeight = FontWeight.Normal
                ),
                modifier = Modifier.fillMaxWidth(),
                onUserAgreementClick = onUserAgreementClick,
                onPrivacyPolicyClick = onPrivacyPolicyClick
            )
        }
    )
}

/**
 * Maps a tap offset to a link by looking for an annotation of each tag that covers that single
 * character; taps on plain text match neither and do nothing.
 */
@Composable
private fun ClickableAgreementText(
    text: AnnotatedString,
    style: TextStyle,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    ClickableText(
        text = text,
        modifier = modifier,
        style = style,
        onClick = { offset ->
            text.getStringAnnotations(
                tag = AgreementTagUser,
                start = offset,
                end = offset
            ).firstOrNull()?.let {
                // The early return ends the handler after the user-agreement callback, so one tap
                // never fires both callbacks even if the ranges were to overlap.
                onUserAgreementClick()
                return@ClickableText
            }
            text.getStringAnnotations(
                tag = AgreementTagPrivacy,
                start = offset,
                end = offset
            ).firstOrNull()?.let {
                onPrivacyPolicyClick()
            }
        }
    )
}

/**
 * The tags are used as both tag and annotation value. Lookup only filters by tag, so the two
 * constants must differ for the handler to tell the links apart.
 */
private const val AgreementTagUser = "agreement_user"
private const val AgreementTagPrivacy = "agreement_privacy"
