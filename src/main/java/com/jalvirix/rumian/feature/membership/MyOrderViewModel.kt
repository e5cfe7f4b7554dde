/*
 * Drives a membership order screen: it loads the signed-in user's orders into a StateFlow, resumes
 * payment on an unpaid order, and confirms the result by polling the server. OnEnter leads to
 * loadOrders. ContinuePay checks the session and network, fetches an order string and emits
 * LaunchAlipay. The host then reports back through onAlipayResult, which either handles a cancel
 * or starts verifyPayment; verifyPayment clears the paying state, shows a toast and reloads the
 * list. The payingOrderNo field works as a lock: while it is non-blank, new ContinuePay events are
 * ignored. One-off actions such as toasts and navigation go out through the effect SharedFlow.
 */
package com.jalvirix.rumian.feature.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.NetworkStatusProvider
import com.jalvirix.rumian.core.network.RequestErrorCategory
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.PayOrderListDto
import com.jalvirix.rumian.data.repository.membership.PayRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class MyOrderViewModel @Inject constructor(
    private val payRepository: PayRepository,
    private val userSessionManager: UserSessionManager,
    private val networkStatusProvider: NetworkStatusProvider
) : ViewModel() {

    /**
     * The verify delays add up to 15000 ms (0+1500+2500+4500+6500), so verifyPayment makes at most
     * five status queries over about 15 seconds, the first one immediately.
     */
    companion object {
        /**
         * loadOrders only ever requests this first page of up to 100 rows; no further pages are
         * fetched.
         */
        private const val PAGE_NUM = 1
        private const val PAGE_SIZE = 100

        // Wait before each payment status query
        private val VERIFY_DELAYS_MS = longArrayOf(0L, 1500L, 2500L, 4500L, 6500L)
    }

    private val _uiState = MutableStateFlow(MyOrderUiState())
    val uiState: StateFlow<MyOrderUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an effect emitted while nothing collects is lost; the one-slot buffer only
     * lets an active but slow collector fall one effect behind before emit suspends.
     */
    private val _effect = MutableSharedFlow<MyOrderUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<MyOrderUiEffect> = _effect.asSharedFlow()

    fun onEvent(event: MyOrderUiEvent) {
        when (event) {
            MyOrderUiEvent.OnEnter -> loadOrders()
            is MyOrderUiEvent.ContinuePay -> continuePay(event.orderNo)
        }
    }

    /**
     * Only the cancel code is handled locally. Every other status, including non-success ones, is
     * settled by querying the server, and the SDK memo serves only as a fallback message.
     */
    fun onAlipayResult(orderNo: String, resultStatus: String, memo: String) {
        // 6001: the user cancelled the payment
        if (resultStatus == "6001") {
            _uiState.value = _uiState.value.copy(payingOrderNo = "")
            // The launch is needed because emit suspends and this function does not.
            viewModelScope.launch { _effect.emit(MyOrderUiEffect.ShowToast("已取消支付")) }
            return
        }
        verifyPayment(orderNo = orderNo, memo = memo)
    }

    private fun continuePay(orderNo: String) {
        // The lock is set synchronously, before any coroutine starts, so a second tap in the same
        // frame is rejected.
        if (_uiState.value.payingOrderNo.isNotBlank()) return
        _uiState.value = _uiState.value.copy(payingOrderNo = orderNo)
        viewModelScope.launch {
            // first() takes a single snapshot of the current session rather than observing later
            // changes.
            val session = userSessionManager.sessionFlow.first()
            // Every early exit clears payingOrderNo so the user can tap again.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _uiState.value = _uiState.value.copy(payingOrderNo = "")
                _effect.emit(MyOrderUiEffect.NavigateToLogin)
                return@launch
            }
            if (!networkStatusProvider.isConnected()) {
                _uiState.value = _uiState.value.copy(payingOrderNo = "")
                _effect.emit(MyOrderUiEffect.ShowToast("网络异常"))
                return@launch
            }

            _uiState.value = _uiState.value.copy(payingOrderNo = orderNo)
            runCatching {
                payRepository.continueMemberPayOrder(orderNo)
            }.onSuccess { vo ->
                val orderStr = vo.orderStr.trim()
                // A blank order string leaves nothing to hand to the payment SDK, so the lock is
                // released instead of emitting LaunchAlipay.
                if (orderStr.isBlank()) {
                    _uiState.value = _uiState.value.copy(payingOrderNo = "")
                    _effect.emit(MyOrderUiEffect.ShowToast("支付参数获取失败，请稍后重试"))
                } else {
                    // On this path the lock stays held; onAlipayResult releases it on cancel, or
                    // verifyPayment releases it once polling ends.
                    _effect.emit(
                        MyOrderUiEffect.LaunchAlipay(
                            orderNo = vo.orderNo,
                            orderStr = orderStr
                        )
                    )
                }
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(payingOrderNo = "")
                val resolved = RequestErrorMessageResolver.resolveResult(e, "继续支付失败")
                _effect.emit(MyOrderUiEffect.ShowToast(resolved.message.ifBlank { "继续支付失败" }))
                // The list is refreshed so each order's shown status matches the server after the
                // failed attempt.
                loadOrders()
            }
        }
    }

    /**
     * Each round waits, then queries. A failed or null query moves on to the next round. Paid but
     * not fulfilled sets paid and keeps polling; paid and fulfilled sets renewed and stops. For
     * example, if the order is paid at the second query and fulfilled at the fourth, polling ends
     * after 8500 ms.
     */
    private fun verifyPayment(orderNo: String, memo: String) {
        viewModelScope.launch {
            var renewed = false
            var paid = false
            for (delayMs in VERIFY_DELAYS_MS) {
                // Connectivity is checked before every wait, so going offline ends polling early
                // and the outcome rests on what was seen so far.
                if (!networkStatusProvider.isConnected()) break
                if (delayMs > 0L) delay(delayMs)

                val status = runCatching {
                    payRepository.queryOrderStatus(orderNo)
                }.getOrNull() ?: continue

                if (!status.paid) continue

                paid = true
                // fulfilled is nullable and only an explicit true counts; null is treated like
                // false.
                if (status.fulfilled != true) continue

                // Session VIP info is updated only when vipActive is non-null and vipType is
                // non-blank; otherwise the order still counts as renewed.
                status.vipActive?.let { vipActive ->
                    if (!status.vipType.isNullOrBlank()) {
                        userSessionManager.updateVipInfo(
                            isVip = vipActive,
                            vipType = status.vipType,
                            vipExpireTime = status.vipExpireTime
                        )
                    }
                }
                renewed = true
                break
            }

            _uiState.value = _uiState.value.copy(payingOrderNo = "")
            // Outcomes are ranked renewed, then paid, then unconfirmed, so the strongest
            // confirmation seen picks the message.
            when {
                renewed -> _effect.emit(MyOrderUiEffect.ShowToast("续费成功，会员权益已更新"))
                paid -> _effect.emit(MyOrderUiEffect.ShowToast("支付已确认，会员权益正在同步，请勿重复支付"))
                else -> _effect.emit(MyOrderUiEffect.ShowToast(memo.ifBlank { "支付结果确认中，请稍后查看订单" }))
            }
            loadOrders()
        }
    }

    private fun loadOrders() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(MyOrderUiEffect.NavigateToLogin)
                return@launch
            }
            // With items already on screen, a reload keeps the list, skips the first-loading
            // spinner and clears emptyType; only an empty screen shows the loading and empty
            // states.
            val hadData = _uiState.value.items.isNotEmpty()
            _uiState.value = _uiState.value.copy(
                isFirstLoading = !hadData,
                emptyType = if (!hadData) _uiState.value.emptyType else null
            )
            if (!networkStatusProvider.isConnected()) {
                _uiState.value = _uiState.value.copy(
                    isFirstLoading = false,
                    emptyType = if (!hadData) MyOrderEmptyType.NETWORK_ERROR else null
                )
                _effect.emit(MyOrderUiEffect.ShowToast("网络异常"))
                return@launch
            }
            runCatching {
                payRepository.getMyOrderList(pageNum = PAGE_NUM, pageSize = PAGE_SIZE)
            }.onSuccess { page ->
                val list = page.rows.map { it.toUi() }
                _uiState.value = _uiState.value.copy(
                    isFirstLoading = false,
                    items = list,
                    emptyType = if (list.isEmpty()) MyOrderEmptyType.NO_DATA else null
                )
            }.onFailure { e ->
                val hasExistingData = _uiState.value.items.isNotEmpty()
                // Connectivity is rechecked after the failure; otherwise the resolver's error
                // category decides the empty state.
                val emptyType = when {
                    !networkStatusProvider.isConnected() -> MyOrderEmptyType.NETWORK_ERROR
                    else -> {
                        val resolved = RequestErrorMessageResolver.resolveResult(e, "加载订单失败")
                        resolved.category.toMyOrderEmptyType()
                    }
                }
                _uiState.value = _uiState.value.copy(
                    isFirstLoading = false,
                    emptyType = if (!hasExistingData) emptyType else null
                )
                // The toast is shown even when existing rows are kept; every non-network empty
                // type produces the maintenance text.
                _effect.emit(
                    MyOrderUiEffect.ShowToast(
                        if (emptyType == MyOrderEmptyType.NETWORK_ERROR) "网络异常" else "服务器维护中"
                    )
                )
            }
        }
    }

    /**
     * The when has no else branch, so adding a RequestErrorCategory member stops compilation until
     * it is mapped here.
     */
    private fun RequestErrorCategory.toMyOrderEmptyType(): MyOrderEmptyType {
        return when (this) {
            RequestErrorCategory.NETWORK -> MyOrderEmptyType.NETWORK_ERROR
            RequestErrorCategory.SERVER,
            RequestErrorCategory.OTHER -> MyOrderEmptyType.SERVER_MAINTENANCE
        }
    }

    /**
     * Status and channel are trimmed and upper-cased before matching. Example: payStatus " success
     * " with a blank fulfilledAt becomes SUCCESS, is shown as syncing, and gets the code
     * FULFILLING. Continuing payment requires both the server flag and WAIT_PAY.
     */
    private fun PayOrderListDto.toUi(): MyOrderItemUi {
        val normalizedStatus = payStatus.orEmpty().trim().uppercase()
        val normalizedChannel = payChannel.orEmpty().trim().uppercase()
        val isFulfilled = !fulfilledAt.isNullOrBlank()
        return MyOrderItemUi(
            orderNo = orderNo.trim(),
            subject = subject?.trim().orEmpty().ifBlank { "会员订单" },
            originalAmountText = originalAmount.toMoneyText(),
            amountText = amount.toMoneyText(),
            payChannelCode = normalizedChannel,
            payChannelText = formatPayChannel(normalizedChannel),
            payStatusText = formatPayStatus(normalizedStatus, isFulfilled),
            payStatusCode = if (normalizedStatus == "SUCCESS" && !isFulfilled) "FULFILLING" else normalizedStatus,
            createTimeText = normalizeTimeText(createTime),
            expireTimeText = normalizeTimeText(expireTime),
            canContinuePay = canContinuePay == true && normalizedStatus == "WAIT_PAY",
            payTimeText = normalizeTimeText(payTime),
            fulfilled = isFulfilled
        )
    }

    private fun BigDecimal?.toMoneyText(): String {
        // stripTrailingZeros with toPlainString avoids trailing zeros and exponent form: 30.00
        // gives ¥30, 29.90 gives ¥29.9, 100 gives ¥100, and null gives ¥0.
        return this?.let { "¥${it.stripTrailingZeros().toPlainString()}" } ?: "¥0"
    }

    /**
     * The input is already upper-cased by toUi. Unknown channels appear as their raw code, and a
     * blank channel appears as "--".
     */
    private fun formatPayChannel(channel: String): String {
        return when (channel) {
            "ALIPAY" -> "支付宝"
            "WECHAT", "WECHAT_PAY", "WXPAY", "WX" -> "微信支付"
            else -> channel.ifBlank { "--" }
        }
    }

    /**
     * An unrecognised non-blank status is shown as its raw code.
     */
    private fun formatPayStatus(status: String, fulfilled: Boolean): String {
        return when (status) {
            "SUCCESS" -> if (fulfilled) "支付成功" else "权益同步中"
            "WAIT_PAY" -> "待支付"
            "CLOSED" -> "已关闭"
            "FAILED" -> "支付失败"
            else -> status.ifBlank { "--" }
        }
    }

    /**
     * Every T becomes a space and the text is cut at the first dot, which drops fractional
     * seconds. The last ifBlank covers a value that starts with a dot.
     */
    private fun normalizeTimeText(raw: String?): String {
        return raw.orEmpty().trim()
            .ifBlank { "--" }
            .replace("T", " ")
            .substringBefore(".")
            .ifBlank { "--" }
    }
}
