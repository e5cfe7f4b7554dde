/*
 * Shows a consent gate: a white card, centred on a gray backdrop, holding a title, an intro
 * sentence with two tappable document links, three numbered notice paragraphs, an agree button and
 * a reject text button. The only local state is which document, if any, is open. Tapping a link in
 * PrivacyGateIntro sets it, and the screen then renders the matching document screen in place of
 * the card. That screen's onBack clears the state to bring the card back. Agree and reject are not
 * handled here; both go straight to the caller's callbacks, so the caller decides what follows
 * either choice.
 */
package com.jalvirix.rumian.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState

@Composable
fun PrivacyConsentGateScreen(
    onAgree: () -> Unit,
    onReject: () -> Unit,
) {
    // Null means the card is shown. The value survives recomposition through remember, but it is
    // not saved state, so it resets to null whenever this composable leaves and re-enters
    // composition.
    var document by remember { mutableStateOf<PrivacyGateDocument?>(null) }
    // The when covers both PrivacyGateDocument values plus null, so adding an enum value needs its
    // own branch here.
    when (document) {
        // The document screens replace the card entirely. Their onBack only resets the state and
        // never calls onAgree or onReject.
        PrivacyGateDocument.USER_AGREEMENT -> UserAgreementScreen(
            onBack = { document = null },
        )

        PrivacyGateDocument.PRIVACY_POLICY -> PrivacyPolicyScreen(
            onBack = { document = null },
        )

        null -> {
            // Bar styling is requested only in this branch, so it applies while the card is shown.
            // It takes the backdrop colour so the bar styling follows the same gray.
            RememberSystemBarStyle(
                state = SystemBarState.dynamicStatusIcons(
                    PrivacyGateBackdrop,
                    false,
                    false,
                ),
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(PrivacyGateBackdrop),
                contentAlignment = Alignment.Center,
            ) {
                // Order matters: padding is taken first, and widthIn then caps what remains. On a
                // 360dp wide screen the card is 360 - 56 = 304dp. On a 600dp screen the remaining
                // 544dp is capped to 430dp.
                Surface(
                    modifier = Modifier
                        .padding(horizontal = 28.dp)
                        .widthIn(max = 430.dp)
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(30.dp),
                    color = PrivacyGateCard,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                ) {
                    // With verticalScroll, the column scrolls inside the card when its content is
                    // taller than the screen, for example with large font scaling or in landscape.
                    // Padding comes after the scroll, so it scrolls along with the content.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(start = 26.dp, end = 26.dp, top = 28.dp, bottom = 18.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "欢迎使用 入眠",
                            modifier = Modifier.fillMaxWidth(),
                            color = PrivacyGateTitle,
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(18.dp))
                        // Each callback only swaps the local state, which recomposes this screen
                        // into the chosen document branch.
                        PrivacyGateIntro(
                            onUserAgreement = { document = PrivacyGateDocument.USER_AGREEMENT },
                            onPrivacyPolicy = { document = PrivacyGateDocument.PRIVACY_POLICY },
                        )
                        Spacer(Modifier.height(7.dp))
                        PrivacyGateParagraph(
                            "1. 为保障入眠正常运行，以及账号、内容播放和安全风控等功能，我们可能处理提供服务所必需的网络信息、设备运行信息和日志信息。",
                        )
                        Spacer(Modifier.height(3.dp))
                        PrivacyGateParagraph(
                            "2. 睡眠监测、闹钟、通知、微信登录、微信分享、支付宝支付等能力，仅在你主动使用对应功能时申请相关权限或调用相应服务。",
                        )
                        Spacer(Modifier.height(3.dp))
                        PrivacyGateParagraph(
                            "3. 在你点击“同意”前，入眠不会启动业务联网同步，不会向业务服务器发起业务请求，也不会调用微信登录、微信分享、支付宝支付等第三方业务 SDK。",
                        )
                        Spacer(Modifier.height(22.dp))
                        // onAgree is passed directly, so repeated taps call it each time; any
                        // guard against double handling is up to the caller.
                        Button(
                            onClick = onAgree,
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Black,
                                contentColor = Color.White,
                            ),
                            elevation = ButtonDefaults.buttonElevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                                focusedElevation = 0.dp,
                                hoveredElevation = 0.dp,
                                disabledElevation = 0.dp,
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(58.dp),
                        ) {
                            Text(
                                text = "同意并继续",
                                style = MaterialTheme.typography.labelLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                ),
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        // onReject is forwarded unchanged; this screen does not close or change
                        // state on rejection.
                        TextButton(onClick = onReject) {
                            Text(
                                text = "不同意",
                                color = PrivacyGateReject,
                                style = MaterialTheme.typography.labelLarge.copy(
                                    fontWeight = FontWeight.Normal,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PrivacyGateIntro(
    onUserAgreement: () -> Unit,
    onPrivacyPolicy: () -> Unit,
) {
    // The text is built from five styled runs. Only the two link runs sit inside a string
    // annotation, and each uses its tag constant as both tag and value.
    val text = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = PrivacyGateBody,
                fontSize = MaterialTheme.typography.labelLarge.fontSize,
            ),
        ) {
            append("本个人信息保护指引将通过 ")
        }
        // Every push must be paired with the pop that follows the run. Without the pop, the
        // annotation would also cover the plain text after it, so a tap there would open the user
        // agreement too.
        pushStringAnnotation(tag = USER_AGREEMENT_TAG, annotation = USER_AGREEMENT_TAG)
        withStyle(
            SpanStyle(
                color = PrivacyGateTitle,
                fontSize = MaterialTheme.typography.labelLarge.fontSize,
                fontWeight = FontWeight.Bold,
            ),
        ) {
            append("《用户协议》")
        }
        pop()
        withStyle(
            SpanStyle(
                color = PrivacyGateBody,
                fontSize = MaterialTheme.typography.labelLarge.fontSize,
            ),
        ) {
            append(" 与 ")
        }
        // Same push, run and pop pattern as the first link, but with the privacy policy tag, so
        // the two ranges never overlap.
        pushStringAnnotation(tag = PRIVACY_POLICY_TAG, annotation = PRIVACY_POLICY_TAG)
        withStyle(
            SpanStyle(
                color = PrivacyGateTitle,
                fontSize = MaterialTheme.typography.labelLarge.fontSize,
                fontWeight = FontWeight.Bold,
            ),
        ) {
            append("《隐私政策》")
        }
        pop()
        withStyle(
            SpanStyle(
                color = PrivacyGateBody,
                fontSize = MaterialTheme.typography.labelLarge.fontSize,
            ),
        ) {
            append(" 帮助你了解我们如何收集、处理和保护个人信息。")
        }
    }
    // onClick receives the character offset of the tap. A lookup with start and end both equal to
    // that offset returns only the annotations covering that character. A tap on plain text
    // matches neither tag, and nothing happens.
    ClickableText(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        onClick = { offset ->
            if (text.getStringAnnotations(USER_AGREEMENT_TAG, offset, offset).isNotEmpty()) {
                onUserAgreement()
            } else if (text.getStringAnnotations(PRIVACY_POLICY_TAG, offset, offset).isNotEmpty()) {
                onPrivacyPolicy()
            }
        },
        style = MaterialTheme.typography.labelLarge.copy(
            color = PrivacyGateBody,
            fontWeight = FontWeight.Normal,
        ),
    )
}

@Composable
private fun PrivacyGateParagraph(text: String) {
    // Uses the same labelLarge size and body colour as the plain runs of the intro, so the
    // paragraphs read as one block with it.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = PrivacyGateBody,
        style = MaterialTheme.typography.labelLarge.copy(
            fontWeight = FontWeight.Normal,
        ),
    )
}

/**
 * These colours are private to this file and are shared by the backdrop, the card, the text and
 * the reject button.
 */
private val PrivacyGateBackdrop = Color(0xFF6D6D6D)
private val PrivacyGateCard = Color.White
private val PrivacyGateTitle = Color(0xFF111111)
private val PrivacyGateBody = Color(0xFFA7A7A7)
private val PrivacyGateReject = Color(0xFF7E7E7E)
/**
 * The tag strings only need to differ from each other and match between pushStringAnnotation and
 * getStringAnnotations. Their values are never shown.
 */
private const val USER_AGREEMENT_TAG = "privacy_gate_user_agreement"
private const val PRIVACY_POLICY_TAG = "privacy_gate_privacy_policy"
