/*
 * Renders the membership purchase page from one MemberPayUiState and only reports taps through
 * callbacks, never changing state itself. A gradient column stacks a top bar, a weighted scrolling
 * list and PayBar pinned below it. The list holds the status card, the plan carousel with a note
 * on the selected plan, the fixed benefit list and two pay-method rows. The retry dialog is
 * composed after the column. MemberStatusCard and PayBar each compare vipType with "permanent"
 * ignoring case. The plan cards and PayBar both read selectedPlan, so these state fields must
 * agree for the page to look consistent. Dates are shown as the first ten characters of a server
 * string, with dashes turned into dots.
 */
package com.jalvirix.rumian.feature.membership

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing

/**
 * Static benefit rows, drawn by BenefitList in exactly this order. Each has a short glyph, a
 * title, a description and an accent colour. The accent colours the glyph and, at 16% alpha, the
 * circle behind it. Adding an entry adds a row; nothing here depends on uiState.
 */
private val MemberBenefits = listOf(
    MemberBenefitItem("AI", "智能助眠推荐", "按你的睡眠习惯推荐声音与混音", MemberPayColors.BenefitAi),
    MemberBenefitItem("音", "全部助眠声音", "会员专享声音与官方混音完整收听", MemberPayColors.BenefitAudio),
    MemberBenefitItem("冥", "冥想与故事", "全部冥想课程与睡前故事不限时收听", MemberPayColors.BenefitResearch),
    MemberBenefitItem("报", "睡眠报告", "整晚睡眠分析、声音片段与趋势", MemberPayColors.BenefitPatent),
    MemberBenefitItem("宝", "宝宝哄睡", "轻柔白噪音陪伴宝宝入睡", MemberPayColors.BenefitBaby),
    MemberBenefitItem("V", "会员标识", "个人中心展示专属会员身份", MemberPayColors.BenefitVip),
    MemberBenefitItem("新", "新功能抢先体验", "后续上线的会员功能优先开放", MemberPayColors.BenefitFuture),
)

/**
 * Member pay page: VIP status, plans, benefits, pay method and the pay bar. The page always uses
 * the fixed dark MemberPayColors. Taps only call back; the view model decides what a payment may
 * do (a permanent VIP or a plan that does not allow purchase is refused there).
 */
@Composable
fun MemberPayScreen(
    uiState: MemberPayUiState,
    onBack: () -> Unit,
    onSelectPlan: (MemberPlanUiModel) -> Unit,
    onSelectPayMethod: (MemberPayMethod) -> Unit,
    onSubmitPay: () -> Unit,
    onDismissPayFailDialog: () -> Unit,
    onRetryPay: () -> Unit,
    onMemberServiceAgreementClick: () -> Unit,
) {
    // Spacing tokens are read once here and feed the list padding and the gaps between sections.
    val spacing = LocalSleepSpacing.current
    // The navigation bar gets the BottomBar colour, the same colour PayBar paints directly above
    // it, so the bar and the system area read as one strip. The status bar gets Page.
    RememberSystemBarStyle(
        SystemBarState.fromBackgrounds(
            statusBarBackground = MemberPayColors.Page,
            navigationBarBackground = MemberPayColors.BottomBar,
        ),
    )

    // The gradient spans the whole screen height, behind both the top bar and the list, from
    // SurfaceTop down to Page.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(MemberPayColors.SurfaceTop, MemberPayColors.SurfaceMid, MemberPayColors.Page),
                ),
            ),
    ) {
        SleepPageTopBar(
            title = "会员中心",
            onBack = onBack,
            contentColor = MemberPayColors.TextStrong,
        )

        // Column measures the unweighted top bar and PayBar first and gives this weighted list the
        // height left over. The pay bar therefore stays fully visible at the bottom, and only the
        // list scrolls.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                start = spacing.pageHorizontal,
                top = spacing.sm,
                end = spacing.pageHorizontal,
                bottom = spacing.xxl,
            ),
            verticalArrangement = Arrangement.spacedBy(spacing.xl),
        ) {
            // spacedBy(spacing.xl) puts its gap between these lazy items, not between the pieces
            // inside an item.
            item {
                // The card gets only the three VIP fields it needs, not the whole state.
                MemberStatusCard(
                    isVip = uiState.isVip,
                    vipType = uiState.vipType,
                    vipExpireTime = uiState.vipExpireTime,
                )
            }
            // The title, spacer and either the placeholder or the carousel with its note form one
            // lazy item, so they scroll and recompose together.
            item {
                SectionTitle("选择套餐")
                Spacer(Modifier.height(spacing.md))
                // The spinner shows only while nothing can be listed; cached plans stay visible
                // during a refresh.
                if (uiState.planList.isEmpty()) {
                    // A fixed 132dp box keeps the section from collapsing while there is nothing
                    // to list.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(132.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // An empty list with isLoading false shows the no-plans text, so a
                        // finished load that returned nothing never leaves a spinner running.
                        if (uiState.isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(28.dp),
                                color = MemberPayColors.Success,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text(
                                text = "暂无套餐",
                                color = MemberPayColors.TextWeak,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                } else {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(spacing.md),
                    ) {
                        // Keys must be unique within a lazy list, so planCode must not repeat in
                        // planList. Selection compares planCode rather than the objects. For
                        // example, if selectedPlan has code "A" and the list is reloaded with new
                        // objects, the card whose code is "A" stays highlighted.
                        items(items = uiState.planList, key = { plan -> plan.planCode }) { plan ->
                            MemberPlanCard(
                                plan = plan,
                                selected = plan.planCode == uiState.selectedPlan.planCode,
                                onClick = { onSelectPlan(plan) },
                            )
                        }
                    }
                    // The note appears only when there is a list; with an empty planList it is
                    // hidden even if selectedPlan holds data.
                    SelectedPlanNote(plan = uiState.selectedPlan)
                }
            }
            // The benefits item reads no state, so refreshes of plans or pay status leave its
            // content unchanged.
            item {
                SectionTitle("会员权益")
                Spacer(Modifier.height(spacing.md))
                BenefitList()
            }
            item {
                SectionTitle("支付方式")
                Spacer(Modifier.height(spacing.md))
                // Each row is marked selected by comparing selectedPayMethod with its own enum
                // constant. A tap only reports the method; the highlight moves when the state
                // comes back with it.
                PayMethodRow(
                    iconRes = AppIcons.alipay,
                    title = "支付宝",
                    accent = MemberPayColors.Alipay,
                    selected = uiState.selectedPayMethod == MemberPayMethod.ALIPAY,
                    onClick = { onSelectPayMethod(MemberPayMethod.ALIPAY) },
                )
                // A small gap separates the two otherwise identical rows.
                Spacer(Modifier.height(spacing.sm))
                // This row follows the same rule for WECHAT, so at most one row is marked at a
                // time.
                PayMethodRow(
                    iconRes = AppIcons.wechatPay,
                    title = "微信支付",
                    accent = MemberPayColors.WeChat,
                    selected = uiState.selectedPayMethod == MemberPayMethod.WECHAT,
                    onClick = { onSelectPayMethod(MemberPayMethod.WECHAT) },
                )
            }
        }

        // PayBar takes the whole state, because its label and enabled state depend on isLoading,
        // isVip, vipType and selectedPlan together.
        PayBar(
            uiState = uiState,
            onSubmitPay = onSubmitPay,
            onMemberServiceAgreementClick = onMemberServiceAgreementClick,
        )
    }

    // Visibility comes only from showPayRetryDialog. Confirm is wired to onRetryPay and dismissal
    // to onDismissPayFailDialog, so the dialog closes only when the state clears that flag.
    SleepConfirmDialog(
        visible = uiState.showPayRetryDialog,
        title = "支付未完成",
        onDismiss = onDismissPayFailDialog,
        onConfirm = onRetryPay,
        containerColor = MemberPayColors.Surface,
        titleColor = MemberPayColors.TextStrong,
        cancelText = "取消",
        cancelColor = MemberPayColors.TextWeak,
        confirmText = "重试",
        confirmTextColor = MemberPayColors.OnSuccess,
        confirmColor = MemberPayColors.Success,
    ) {
        // A blank or whitespace-only payRetryMessage falls back to the built-in text, so the body
        // is never empty.
        Text(
            text = uiState.payRetryMessage.ifBlank { "支付未完成，请重试" },
            color = MemberPayColors.TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * One shared heading style for the plan, benefit and pay-method sections.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = MemberPayColors.TextStrong,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}

/**
 * A permanent type shows no date; otherwise the first 10 characters of the expiry are the date,
 * as in the pay success message.
 */
@Composable
private fun MemberStatusCard(
    isVip: Boolean,
    vipType: String,
    vipExpireTime: String,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // For input shaped "yyyy-MM-dd HH:mm:ss", trimming and keeping ten characters gives
    // "yyyy-MM-dd", which becomes "yyyy.MM.dd". A blank or shorter string yields fewer than ten
    // characters.
    val expireDate = vipExpireTime.trim().take(10).replace("-", ".")
    // Branch order matters. Non-VIP comes first, so a non-member sees the join prompt whatever
    // vipType says. The permanent check precedes the date, so a permanent member never sees an
    // expiry. Only the length of expireDate is checked; anything not exactly ten characters long
    // falls to the generic text.
    val subtitle = when {
        !isVip -> "开通会员，解锁全部精品内容"
        vipType.equals("permanent", ignoreCase = true) -> "永久会员 · 会员权益长期有效"
        expireDate.length == 10 -> "会员有效期至 $expireDate"
        else -> "会员已开通"
    }
    // The same rounded shape is used for the clip and the border, so the 1dp SuccessStroke outline
    // follows the clipped gradient exactly.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(radii.xl))
            .background(
                Brush.linearGradient(
                    listOf(MemberPayColors.CardStart, MemberPayColors.CardEnd),
                ),
            )
            .border(1.dp, MemberPayColors.SuccessStroke, RoundedCornerShape(radii.xl))
            .padding(horizontal = spacing.xl, vertical = spacing.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so contentDescription is null and accessibility services skip
        // it.
        Image(
            painter = painterResource(AppIcons.payVip),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
        )
        Spacer(Modifier.width(spacing.md))
        // weight(1f) gives the text column all the width left after the 44dp icon and its spacer.
        Column(modifier = Modifier.weight(1f)) {
            // The title gains the member suffix only when isVip is true.
            Text(
                text = if (isVip) "TIDE Plus 会员" else "TIDE Plus",
                color = MemberPayColors.TextStrong,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(spacing.xxs))
            // The subtitle is tinted with the success colour for members and the weak colour
            // otherwise.
            Text(
                text = subtitle,
                color = if (isVip) MemberPayColors.SuccessText else MemberPayColors.TextWeak,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Draws one fixed 128×150dp plan card. Being selected changes the gradient, adds a glow layer,
 * thickens the border and recolours the price. The corner badge is a sibling of the content column
 * inside the outer Box, so it ignores the column's padding.
 */
@Composable
private fun MemberPlanCard(
    plan: MemberPlanUiModel,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // One shape instance serves the clip, the border and the badge's matching corner radius.
    val shape = RoundedCornerShape(radii.xl)
    // Selected cards use a three-stop gradient; unselected ones use the same two stops as the
    // status card.
    val background = if (selected) {
        Brush.verticalGradient(
            listOf(MemberPayColors.CardSelectedStart, MemberPayColors.CardSelectedMid, MemberPayColors.CardSelectedEnd),
        )
    } else {
        Brush.verticalGradient(listOf(MemberPayColors.CardStart, MemberPayColors.CardEnd))
    }
    Box(
        modifier = Modifier
            .width(128.dp)
            .height(150.dp),
    ) {
        // Modifier order matters. clip precedes background so the gradient and glow are rounded.
        // The glow is added through then only when selected, drawing over the gradient. clickable
        // precedes padding, so taps anywhere on the card, padding included, select it, with no
        // ripple.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(shape)
                .background(background)
                .then(
                    if (selected) Modifier.background(MemberPayColors.CardGlow) else Modifier,
                )
                .border(
                    BorderStroke(
                        if (selected) 1.5.dp else 1.dp,
                        if (selected) MemberPayColors.Success else MemberPayColors.SurfaceDeep,
                    ),
                    shape,
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick,
                )
                .padding(horizontal = spacing.md, vertical = spacing.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // A blank title falls back to the plan's tag; maxLines = 1 keeps long names from
            // pushing the price down.
            Text(
                text = plan.title.ifBlank { plan.tag },
                color = MemberPayColors.TextStrong,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
            )
            // Bottom alignment plus the 3dp bottom padding seats the small currency sign near the
            // foot of the 30sp price.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = "¥",
                    color = if (selected) MemberPayColors.SuccessBright else MemberPayColors.TextStrong,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.padding(bottom = 3.dp),
                )
                // A blank priceText shows "--" instead of leaving the price empty.
                Text(
                    text = plan.priceText.ifBlank { "--" },
                    color = if (selected) MemberPayColors.SuccessBright else MemberPayColors.TextStrong,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // SpaceBetween spreads the title, price, struck-through original price and unit price
            // over the card's fixed height.
            Text(
                text = plan.originPriceText,
                color = MemberPayColors.TextTertiary,
                style = MaterialTheme.typography.labelSmall,
                textDecoration = TextDecoration.LineThrough,
                maxLines = 1,
            )
            // The unit price takes the success text colour only on the selected card.
            Text(
                text = plan.unitPriceText,
                color = if (selected) MemberPayColors.SuccessText else MemberPayColors.TextWeak,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
            )
        }
        // The badge is composed only for a non-blank cornerBadge.
        if (plan.cornerBadge.isNotBlank()) {
            // Aligned TopEnd in the Box and clipped with rounded top-end and bottom-start corners,
            // the badge sits flush in the card's top-right corner.
            Text(
                text = plan.cornerBadge,
                color = MemberPayColors.OnSuccess,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(topEnd = radii.xl, bottomStart = radii.xl))
                    .background(MemberPayColors.SuccessMuted)
                    .padding(horizontal = spacing.sm, vertical = spacing.xxs),
            )
        }
    }
}

/**
 * The plan's tag, and for a renewal the current and expected expiry the server gave.
 */
@Composable
private fun SelectedPlanNote(plan: MemberPlanUiModel) {
    val spacing = LocalSleepSpacing.current
    // Builds zero to three lines in fixed order: tag, renewal expiry, then the not-purchasable
    // notice. An empty list renders nothing.
    val lines = buildList {
        if (plan.tag.isNotBlank()) add(plan.tag)
        // The renewal line needs purchaseMode "RENEW", ignoring case, and a non-blank
        // expectedExpireTime. The time is cut to ten characters with dashes turned into dots but,
        // unlike the status card, it is not trimmed first.
        if (plan.purchaseMode.equals("RENEW", ignoreCase = true) && plan.expectedExpireTime.isNotBlank()) {
            add("续费后有效期至 ${plan.expectedExpireTime.take(10).replace("-", ".")}")
        }
        // The notice is shown whenever purchaseAllowed is false; the pay button is not disabled by
        // it.
        if (!plan.purchaseAllowed) add("当前套餐暂不可购买")
    }
    // Each line gets its own spacer above it, so the first line is also set apart from the
    // carousel.
    lines.forEach { line ->
        Spacer(Modifier.height(spacing.sm))
        Text(
            text = line,
            color = MemberPayColors.TextHint,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Renders every MemberBenefits entry inside one rounded panel in the Surface colour. It takes no
 * parameters and reads no state.
 */
@Composable
private fun BenefitList() {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(radii.xl))
            .background(MemberPayColors.Surface)
            .padding(horizontal = spacing.lg, vertical = spacing.sm),
    ) {
        MemberBenefits.forEach { benefit ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 36dp circle tinted with the accent at 16% alpha holds the glyph drawn in the
                // full accent colour.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(benefit.accentColor.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = benefit.iconText,
                        color = benefit.accentColor,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                    )
                }
                Spacer(Modifier.width(spacing.md))
                // weight(1f) lets the title and description take the width left after the circle.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = benefit.title,
                        color = MemberPayColors.TextStrong,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    )
                    Text(
                        text = benefit.description,
                        color = MemberPayColors.TextWeak,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * A full-width row is the tap target, with no ripple. The trailing circle shows selection, and
 * accent colours only its ring.
 */
@Composable
private fun PayMethodRow(
    iconRes: Int,
    title: String,
    accent: Color,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(radii.lg))
            .background(MemberPayColors.Surface)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = spacing.lg, vertical = spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is labelled with the method's title for accessibility services.
        Image(
            painter = painterResource(iconRes),
            contentDescription = title,
            modifier = Modifier.size(28.dp),
        )
        Spacer(Modifier.width(spacing.md))
        // weight(1f) on the title pushes the indicator to the row's end.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = MemberPayColors.TextStrong,
            style = MaterialTheme.typography.bodyLarge,
        )
        // A filled dot in the method's colour marks the selection; an empty ring otherwise.
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .then(
                    if (selected) {
                        // Selected: the shared CheckTrack fill with a 1dp ring in this method's
                        // accent.
                        Modifier
                            .background(MemberPayColors.CheckTrack)
                            .border(1.dp, accent, CircleShape)
                    } else {
                        // Unselected: no fill and a thicker 1.5dp neutral ring.
                        Modifier.border(1.5.dp, MemberPayColors.CheckStroke, CircleShape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The 8dp inner dot appears only in the selected state.
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(MemberPayColors.OnSuccess),
                )
            }
        }
    }
}

/**
 * The button is disabled only while a request runs. Whether the selected plan may be bought is
 * decided by the view model on submit, which answers with a toast.
 */
@Composable
private fun PayBar(
    uiState: MemberPayUiState,
    onSubmitPay: () -> Unit,
    onMemberServiceAgreementClick: () -> Unit,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // The selected plan supplies the price shown in the label.
    val plan = uiState.selectedPlan
    // The permanent check repeats the status card's rule and does not look at isVip.
    val isPermanent = uiState.vipType.equals("permanent", ignoreCase = true)
    val canPay = !uiState.isLoading
    // Branches are checked in order. A permanent type shows a fixed label with no price, although
    // the button stays tappable. A blank price drops the amount. Otherwise isVip chooses renew
    // over open. For example, priceText "68" with isVip false gives "¥68 立即开通". priceText is shown
    // as given, unformatted.
    val buttonText = when {
        isPermanent -> "已是永久会员"
        plan.priceText.isBlank() -> if (uiState.isVip) "立即续费" else "立即开通"
        uiState.isVip -> "¥${plan.priceText} 立即续费"
        else -> "¥${plan.priceText} 立即开通"
    }
    // navigationBarsPadding comes after background, so the BottomBar colour extends under the
    // system navigation bar while the button sits above it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MemberPayColors.BottomBar)
            .navigationBarsPadding()
            .padding(horizontal = spacing.pageHorizontal, vertical = spacing.md),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The button's colour and its clickable enabled flag both come from canPay, so it looks
        // disabled exactly while it ignores taps.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clip(RoundedCornerShape(radii.pill))
                .background(if (canPay) MemberPayColors.Success else MemberPayColors.DisabledSuccess)
                .clickable(
                    enabled = canPay,
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onSubmitPay,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the label on the same isLoading condition that disables the
            // button.
            if (uiState.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = MemberPayColors.OnSuccess,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = buttonText,
                    color = MemberPayColors.OnSuccess,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        Spacer(Modifier.height(spacing.sm))
        // Only the bracketed agreement title reacts to taps; the leading text is plain.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "开通即表示同意",
                color = MemberPayColors.TextHint,
                style = MaterialTheme.typography.labelSmall,
            )
            // The title calls onMemberServiceAgreementClick directly, with no ripple.
            Text(
                text = "《会员服务协议》",
                color = MemberPayColors.SuccessText,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onMemberServiceAgreementClick,
                ),
            )
        }
    }
}
