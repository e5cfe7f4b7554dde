/*
 * Shows the user's membership orders as a scrolling list of cards, with a loading skeleton or a
 * full-page empty or error overlay when there are no orders. MyOrderScreen reads MyOrderUiState
 * and picks one of these three views. Each order is drawn by MyOrderCard, which builds its rows
 * from OrderInfoRow and OrderAmountRow. Amounts are normalized by toDisplayAmount, and status text
 * is colored by statusTextColor. Tapping continue-pay passes the order's raw orderNo to the
 * caller, and the state's payingOrderNo controls which card shows its button as busy.
 */
package com.jalvirix.rumian.feature.membership

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.OrderListSkeleton
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepElevations
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * The three view conditions cannot overlap. The skeleton needs no items while the first load is
 * running, the list needs at least one item, and the overlay needs no items once the first load is
 * done. So every state shows exactly one of them. onContinuePay does nothing unless the caller
 * supplies it.
 */
@Composable
fun MyOrderScreen(
    state: MyOrderUiState,
    onBack: () -> Unit,
    onContinuePay: (String) -> Unit = {},
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    // Sets the system bar style from the same bg1 token that paints the Box, so the bars match the
    // page background.
    RememberSystemBarStyle(SystemBarState.default(tokens.bg1))
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.bg1),
        contentAlignment = Alignment.TopStart,
    ) {
        // This column pads only the bottom and side safe-drawing insets. It does not apply the top
        // inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SleepPageTopBar(
                title = "我的订单",
                onBack = onBack,
            )

            // The skeleton and the real list share one padding value, so the placeholder sits
            // where the cards will appear.
            val contentPadding = PaddingValues(
                start = spacing.pageHorizontal,
                top = spacing.sm,
                end = spacing.pageHorizontal,
                bottom = spacing.contentBottom,
            )

            if (state.items.isEmpty() && state.isFirstLoading) {
                OrderListSkeleton(
                    modifier = Modifier.fillMaxSize(),
                    values = contentPadding,
                    4,
                    tokens.surfaceElevated,
                    tokens.surface2,
                    tokens.strokeSubtle,
                )
            } else if (state.items.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = contentPadding,
                    verticalArrangement = Arrangement.spacedBy(spacing.md),
                ) {
                    // Lazy list keys must be unique, so two items with the same orderNo would
                    // fail. A card is in paying mode only when its orderNo equals
                    // state.payingOrderNo.
                    items(items = state.items, key = { item -> item.orderNo }) { item ->
                        MyOrderCard(
                            item = item,
                            isPaying = state.payingOrderNo == item.orderNo,
                            onContinuePay = onContinuePay,
                        )
                    }
                }
            }
        }

        // The overlay comes after the Column inside the Box, so it is drawn on top. A null
        // emptyType falls back to the NO_DATA presentation.
        if (state.items.isEmpty() && !state.isFirstLoading) {
            PageStateOverlay(
                state = state.emptyType?.toEmptyStateUi() ?: MyOrderEmptyType.NO_DATA.toEmptyStateUi(),
            )
        }
    }
}

/**
 * Maps each empty-state kind to its icon, title and description. This when is an expression, so it
 * must cover every value, and a new kind needs a branch here.
 */
private fun MyOrderEmptyType.toEmptyStateUi(): EmptyStateUi = when (this) {
    MyOrderEmptyType.NETWORK_ERROR -> EmptyStateUi(
        iconRes = AppIcons.networkError,
        title = "网络异常",
        desc = "当前网络不可用，请检查网络后重试",
    )

    MyOrderEmptyType.SERVER_MAINTENANCE -> EmptyStateUi(
        iconRes = AppIcons.serverMaintenance,
        title = "服务器维护中",
        desc = "当前服务暂不可用，请稍后再试",
    )

    MyOrderEmptyType.NO_DATA -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无订单",
        desc = "你还没有订单记录",
    )
}

/**
 * Lays out, from top to bottom: the title row, creation time, optional pay time, amount, order
 * number, and, for payable orders, the expiry row and button.
 */
@Composable
private fun MyOrderCard(
    item: MyOrderItemUi,
    isPaying: Boolean,
    onContinuePay: (String) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val elevations = LocalSleepElevations.current

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(radii.lg),
        color = tokens.surfaceElevated,
        tonalElevation = elevations.card,
        shadowElevation = elevations.card,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spacing.xl, vertical = spacing.xl),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank subject is replaced by a default label. weight(1f) gives the title all
                // the leftover width, which pushes the status text to the right edge.
                Text(
                    text = item.subject.ifBlank { "会员订单" },
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    color = tokens.textStrong,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = item.payStatusText,
                    style = MaterialTheme.typography.labelLarge,
                    color = statusTextColor(item.payStatusCode),
                    fontWeight = FontWeight.Medium,
                )
            }

            OrderInfoRow(
                label = "下单时间",
                value = item.createTimeText,
                topPadding = spacing.xxl,
            )

            // The pay-time row is left out entirely when the value is blank or "--", instead of
            // showing a placeholder.
            if (item.payTimeText.isNotBlank() && item.payTimeText != "--") {
                OrderInfoRow(
                    label = "支付时间",
                    value = item.payTimeText,
                    topPadding = spacing.lg,
                )
            }

            OrderAmountRow(
                label = "支付金额",
                amount = item.amountText,
                originalAmount = item.originalAmountText,
            )

            // The "--" placeholder only affects what is displayed. onContinuePay still receives
            // the raw orderNo, even when it is blank.
            OrderInfoRow(
                label = "订单号",
                value = item.orderNo.ifBlank { "--" },
                topPadding = spacing.lg,
            )

            if (item.canContinuePay) {
                // Only the exact text "--" hides the expiry row. A blank expiry still shows the
                // row, and OrderInfoRow turns the value into "--".
                if (item.expireTimeText != "--") {
                    OrderInfoRow(
                        label = "有效期至",
                        value = item.expireTimeText,
                        topPadding = spacing.lg,
                    )
                }
                Spacer(modifier = Modifier.height(spacing.lg))
                // The button is disabled only while this card's order is the one being paid.
                // Buttons on other cards stay enabled.
                Button(
                    onClick = { onContinuePay(item.orderNo) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isPaying,
                ) {
                    Text(if (isPaying) "正在处理..." else "继续支付")
                }
            }
        }
    }
}

/**
 * The default topPadding is read from LocalSleepSpacing at the call site, so it follows the
 * current theme spacing.
 */
@Composable
private fun OrderInfoRow(
    label: String,
    value: String,
    topPadding: Dp = LocalSleepSpacing.current.lg,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = tokens.textStrong,
            fontWeight = FontWeight.Medium,
        )
        // Blank values are shown as "--", so each label always has visible text beside it.
        Text(
            text = value.ifBlank { "--" },
            modifier = Modifier.padding(start = spacing.md),
            style = MaterialTheme.typography.bodyMedium,
            color = tokens.textWeak,
        )
    }
}

@Composable
private fun OrderAmountRow(
    label: String,
    amount: String,
    originalAmount: String,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    // The paid and original amounts both go through the same normalization, so their formats
    // match.
    val displayAmount = amount.toDisplayAmount()
    val displayOriginalAmount = originalAmount.toDisplayAmount()
    // The comparison with amount uses the raw strings, but the "--" check uses the formatted one.
    // For example, amount "19.90" and original "19.9" differ as raw text, so the original is
    // shown, even though both format to "19.9元".
    val showOriginalAmount = originalAmount.isNotBlank() &&
        originalAmount != "--" &&
        originalAmount != amount &&
        displayOriginalAmount != "--"

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = spacing.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = tokens.textStrong,
            fontWeight = FontWeight.Medium,
        )
        Row(
            modifier = Modifier.padding(start = spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = displayAmount,
                style = MaterialTheme.typography.bodyMedium,
                color = tokens.textWeak,
            )
            if (showOriginalAmount) {
                Text(
                    text = "（原价$displayOriginalAmount）",
                    modifier = Modifier.padding(start = spacing.xs),
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textHint,
                )
            }
        }
    }
}

/**
 * Turns an amount string into a number with a trailing 元 unit. Blank input, "--", or input that is
 * empty after stripping all become "--".
 */
private fun String.toDisplayAmount(): String {
    if (isBlank() || this == "--") {
        return "--"
    }
    // The string is trimmed before and after removing ¥ and 元, so spaces between the symbol and
    // the number do not survive. For example, " ¥ 19.90 " becomes "19.90".
    val raw = trim()
        .removePrefix("¥")
        .removeSuffix("元")
        .trim()
    if (raw.isBlank()) {
        return "--"
    }
    // Text that is not a plain number is shown as it is.
    val normalized = runCatching {
        // stripTrailingZeros alone turns 100.00 into 1E+2. toPlainString brings it back to "100",
        // so the result is "100元". The 元 suffix is added even when parsing fails and the raw text
        // is kept.
        raw.toBigDecimal().stripTrailingZeros().toPlainString()
    }.getOrElse { raw }
    return "${normalized}元"
}

@Composable
private fun statusTextColor(statusCode: String): Color {
    val tokens = LocalSleepTokens.current
    return when (statusCode.uppercase()) {
        "SUCCESS",
        "PAID",
        "TRADE_SUCCESS" -> tokens.success

        "WAIT_PAY",
        "WAIT_BUYER_PAY",
        "UNPAID",
        "NOTPAY",
        "CREATED",
        "CREATE",
        "PENDING",
        "FULFILLING" -> tokens.warning

        "CLOSED",
        "CANCELED",
        "CANCELLED",
        "CLOSE",
        "CANCEL" -> tokens.textHint

        "REFUND",
        "REFUNDED" -> tokens.info

        else -> tokens.textWeak
    }
}
