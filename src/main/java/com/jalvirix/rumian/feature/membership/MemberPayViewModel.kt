/*
 * Drives the membership purchase screen: it lists plans, creates a payment order for the selected
 * plan and pay method, and confirms payment by polling order status. Plans come first from a JSON
 * cache in SharedPreferences and are then replaced by a server refresh, so the list can appear
 * before the network answers. submitPay puts orderNo and orderStr into uiState, and onAlipayResult
 * then starts queryOrderStatusWithPolling for that orderNo. The last good order is also kept in
 * private retry fields so retryPay can reuse it until it nears expiry, and any change of plan or
 * method clears them. One-shot messages go through uiEvent, and all screen data lives in uiState.
 */
package com.jalvirix.rumian.feature.membership

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.NetworkStatusProvider
import com.jalvirix.rumian.core.network.RequestErrorCategory
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.PayCreateOrderVo
import com.jalvirix.rumian.core.network.dto.PayOrderStatusVo
import com.jalvirix.rumian.data.repository.auth.AuthRepository
import com.jalvirix.rumian.data.repository.membership.PayRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

@HiltViewModel
class MemberPayViewModel @Inject constructor(
    private val payRepository: PayRepository,
    internal val authRepository: AuthRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    internal val userSessionManager: UserSessionManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Starts with no plans and an empty plan whose blank planCode makes submitPay refuse to pay
     * until a real plan is selected.
     */
    internal val _uiState = MutableStateFlow(
        MemberPayUiState(
            planList = emptyList(),
            selectedPlan = MemberPlanUiModel(),
            selectedPayMethod = MemberPayMethod.ALIPAY
        )
    )
    val uiState: StateFlow<MemberPayUiState> = _uiState

    /**
     * With no replay, an event emitted while nobody collects is dropped, and the single extra
     * buffer slot lets one event wait for a slow collector without suspending the sender.
     */
    internal val _uiEvent = MutableSharedFlow<UiEvent>(extraBufferCapacity = 1)
    val uiEvent: SharedFlow<UiEvent> = _uiEvent

    /**
     * Only one polling loop runs at a time: each new poll, submit, retry or terminal payment
     * result cancels the previous job first.
     */
    private var payPollingJob: Job? = null
    /**
     * Set once a fulfilled status has been handled, so a still-running poll loop exits and success
     * is not handled twice; submitPay and retryPay reset it for the next payment.
     */
    private var paySuccessHandled: Boolean = false
    /**
     * These three fields hold the last complete order so retryPay can reuse it; they are cleared
     * whenever the plan list, plan, method or payment outcome changes.
     */
    private var retryOrderNo: String = ""
    private var retryOrderStr: String = ""
    private var retryOrderExpireAt: Long = 0L
    /**
     * Opened lazily, which in practice happens during init when the cached plans are read.
     */
    private val memberPlanPrefs by lazy {
        context.getSharedPreferences(PREFS_NAME_MEMBER_PLAN, Context.MODE_PRIVATE)
    }

    /**
     * Cached plans load synchronously before the refresh coroutine starts, so when a cache exists
     * the loading flag is never raised and the refresh later replaces the list in place.
     */
    init {
        observeUserSession()
        loadLocalMemberPlans()
        refreshMemberPlans()
        refreshUserInfoSilently()
    }

    private fun observeUserSession() {
        viewModelScope.launch {
            // collectLatest cancels an unfinished applyUserSession as soon as a newer session is
            // emitted, so only the latest session is applied in full.
            userSessionManager.sessionFlow.collectLatest { session ->
                applyUserSession(session)
            }
        }
    }

    private fun refreshUserInfoSilently() {
        viewModelScope.launch {
            // The returned value is not read, and no loading flag or toast is set here.
            authRepository.fetchCurrentUserInfo()
        }
    }

    private fun loadLocalMemberPlans() {
        val localPlans = readPlansFromCache()
        if (localPlans.isEmpty()) return
        updatePlanState(localPlans)
    }

    /**
     * Loading is shown only when the list is still empty, which means no cache was found. An empty
     * server list wipes the cache and the selection, while a failed request falls back to the
     * cache and shows the same network-or-server toast whether or not the cache had plans.
     */
    private fun refreshMemberPlans() {
        viewModelScope.launch {
            if (_uiState.value.planList.isEmpty()) {
                _uiState.value = _uiState.value.copy(isLoading = true)
            }
            runCatching {
                payRepository.getMemberPlans()
            }.onSuccess { plans ->
                if (plans.isEmpty()) {
                    clearPlansCache()
                    clearRetryOrder()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        planList = emptyList(),
                        selectedPlan = MemberPlanUiModel(),
                        orderNo = "",
                        orderStr = "",
                        showPayRetryDialog = false,
                        payRetryMessage = ""
                    )
                    _uiEvent.emit(UiEvent.ShowToast("暂无套餐"))
                    return@onSuccess
                }
                savePlansToCache(plans)
                updatePlanState(plans)
            }.onFailure { throwable ->
                val fallbackPlans = readPlansFromCache()
                if (fallbackPlans.isNotEmpty()) {
                    updatePlanState(fallbackPlans)
                    _uiEvent.emit(UiEvent.ShowToast(if (isNetworkError(throwable)) "网络异常" else "服务器维护中"))
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    _uiEvent.emit(UiEvent.ShowToast(if (isNetworkError(throwable)) "网络异常" else "服务器维护中"))
                }
            }
        }
    }

    /**
     * Keeps the user's choice across refreshes by planCode: if B was selected and the new list is
     * [A, B], B stays selected; if B is gone, A is selected. Any order built for the old list is
     * dropped.
     */
    private fun updatePlanState(plans: List<MemberPlanUiModel>) {
        val previous = _uiState.value.selectedPlan.planCode
        val newSelected = when {
            plans.isEmpty() -> MemberPlanUiModel()
            previous.isNotBlank() -> plans.firstOrNull { it.planCode == previous } ?: plans.first()
            else -> plans.first()
        }
        clearRetryOrder()
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            planList = plans,
            selectedPlan = newSelected,
            orderNo = "",
            orderStr = "",
            showPayRetryDialog = false,
            payRetryMessage = ""
        )
    }

    /**
     * Changing plan invalidates the pending order, so the retry order, retry dialog and order
     * fields are all cleared.
     */
    fun selectPlan(plan: MemberPlanUiModel) {
        clearRetryOrder()
        clearPayRetryDialog()
        _uiState.value = _uiState.value.copy(
            selectedPlan = plan,
            orderNo = "",
            orderStr = ""
        )
    }

    fun selectPayMethod(payMethod: MemberPayMethod) {
        clearRetryOrder()
        clearPayRetryDialog()
        _uiState.value = _uiState.value.copy(
            selectedPayMethod = payMethod,
            orderNo = "",
            orderStr = ""
        )
    }

    /**
     * Reads the selected plan once here and the pay method later from live state. Guards run in
     * this order: a plan must be chosen, purchasing must be allowed and the user must not be
     * permanent, the user must be logged in with a positive id, and the device must be online.
     * Only then is an order created.
     */
    fun submitPay() {
        val state = _uiState.value
        val currentPlan = state.selectedPlan
        if (currentPlan.planCode.isBlank()) {
            viewModelScope.launch { _uiEvent.emit(UiEvent.ShowToast("请选择套餐")) }
            return
        }
        if (!currentPlan.purchaseAllowed || state.vipType.equals("permanent", ignoreCase = true)) {
            viewModelScope.launch { _uiEvent.emit(UiEvent.ShowToast("您已是永久会员，无需续费")) }
            return
        }
        // A new order makes any earlier poll and success flag meaningless, so both are reset
        // before the request.
        payPollingJob?.cancel()
        paySuccessHandled = false
        clearRetryOrder()
        viewModelScope.launch {
            // first() takes the session current at this moment and does not keep observing it.
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _uiEvent.emit(UiEvent.ShowToast("请先登录"))
                return@launch
            }
            if (!networkStatusProvider.isConnected()) {
                _uiEvent.emit(UiEvent.ShowToast("网络异常"))
                showPayRetryDialog("当前网络不可用，请检查网络后重试")
                return@launch
            }
            runCatching {
                _uiState.value = _uiState.value.copy(
                    isLoading = true,
                    orderNo = "",
                    orderStr = "",
                    showPayRetryDialog = false,
                    payRetryMessage = ""
                )
                payRepository.createMemberPayOrder(currentPlan, _uiState.value.selectedPayMethod)
            }.onSuccess { orderResult ->
                val orderNo = orderResult.orderNo
                val orderStr = orderResult.orderStr.trim()
                // A missing or zero duration counts as incomplete along with a blank order number
                // or order string, and nothing is kept for retry.
                if (orderStr.isBlank() || orderNo.isBlank() || (orderResult.durationDays ?: 0) <= 0) {
                    clearRetryOrder()
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    _uiEvent.emit(UiEvent.ShowToast("支付订单信息不完整，请稍后重试"))
                    return@launch
                }
                // The snapshot is built before the check so that, when the server's terms differ,
                // the screen switches to the server's price, duration and expiry dates.
                val confirmedPlan = withOrderSnapshot(currentPlan, orderResult)
                // When terms changed, orderNo is set but orderStr stays empty, so there is nothing
                // to pay with; the user sees the updated plan and must submit again, which creates
                // a new order compared against the values now shown.
                if (requiresOrderReconfirmation(currentPlan, orderResult)) {
                    clearRetryOrder()
                    applyConfirmedPlan(confirmedPlan)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        orderNo = orderNo,
                        orderStr = "",
                        showPayRetryDialog = false,
                        payRetryMessage = ""
                    )
                    _uiEvent.emit(UiEvent.ShowToast("套餐或会员有效期已更新，请确认后再次支付"))
                    return@launch
                }
                applyConfirmedPlan(confirmedPlan)
                val methodText = when (_uiState.value.selectedPayMethod) {
                    MemberPayMethod.ALIPAY -> "支付宝"
                    MemberPayMethod.WECHAT -> "微信"
                }
                // A null expireTime is stored as 0, which makes canReuseRetryOrder return false,
                // so retryPay then creates a new order.
                cacheRetryOrder(orderNo = orderNo, orderStr = orderStr, expireTime = orderResult.expireTime)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    orderNo = orderNo,
                    orderStr = orderStr,
                    showPayRetryDialog = false,
                    payRetryMessage = ""
                )
                _uiEvent.emit(UiEvent.ShowToast("正在唤起${methodText}支付"))
            }.onFailure { throwable ->
                _uiState.value = _uiState.value.copy(isLoading = false)
                handleCreateOrderFailure(throwable)
            }
        }
    }

    /**
     * When online, a cached order still valid for more than the safety window is put back into
     * state without a new request; otherwise this falls through to submitPay, which repeats all of
     * its guards.
     */
    fun retryPay() {
        dismissPayFailDialog()
        payPollingJob?.cancel()
        paySuccessHandled = false
        viewModelScope.launch {
            if (!networkStatusProvider.isConnected()) {
                _uiEvent.emit(UiEvent.ShowToast("网络异常"))
                showPayRetryDialog("当前网络不可用，请检查网络后重试")
                return@launch
            }
            if (canReuseRetryOrder()) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    orderNo = retryOrderNo,
                    orderStr = retryOrderStr
                )
                _uiEvent.emit(UiEvent.ShowToast("正在重新唤起支付宝支付"))
                return@launch
            }
            submitPay()
        }
    }

    fun dismissPayFailDialog() {
        clearPayRetryDialog()
    }

    private fun clearPayRetryDialog() {
        _uiState.value = _uiState.value.copy(showPayRetryDialog = false, payRetryMessage = "")
    }

    private fun showPayRetryDialog(message: String) {
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            showPayRetryDialog = true,
            payRetryMessage = message
        )
    }

    /**
     * A network failure opens the retry dialog. Any other failure shows the exception message only
     * when it is non-blank and at most 80 characters after trimming, so a 120-character message is
     * replaced by the default text.
     */
    private suspend fun handleCreateOrderFailure(throwable: Throwable) {
        if (isNetworkError(throwable)) {
            _uiEvent.emit(UiEvent.ShowToast("网络异常"))
            showPayRetryDialog("当前网络不可用，请检查网络后重试")
            return
        }
        clearPayRetryDialog()
        val message = throwable.message?.trim()
            ?.takeIf { it.isNotBlank() && it.length <= 80 }
            ?: "服务器维护中"
        _uiEvent.emit(UiEvent.ShowToast(message))
    }

    /**
     * Being offline makes any throwable count as a network error, so the resolver's category is
     * consulted only while a connection is reported.
     */
    private fun isNetworkError(throwable: Throwable): Boolean {
        if (!networkStatusProvider.isConnected()) return true
        return RequestErrorMessageResolver.resolveResult(
            throwable,
            "请求失败"
        ).category == RequestErrorCategory.NETWORK
    }

    /**
     * Returns true on the first difference, checked in this order: amount, duration, purchase
     * mode, and then, for RENEW orders only, the current and expected expiry times. A null
     * duration counts as a difference.
     */
    private fun requiresOrderReconfirmation(
        displayedPlan: MemberPlanUiModel,
        orderResult: PayCreateOrderVo
    ): Boolean {
        // An amount that is blank or not numeric on either side fails sameAmount and so forces
        // reconfirmation.
        if (!sameAmount(displayedPlan.priceText, orderResult.amount)) return true
        val resolvedDurationDays = orderResult.durationDays ?: return true
        if (displayedPlan.durationDays != resolvedDurationDays) return true
        val resultPurchaseMode = orderResult.purchaseMode.orEmpty().trim().uppercase()
        val displayedPurchaseMode = displayedPlan.purchaseMode.trim().uppercase()
        // Modes are compared only when both sides are non-blank, so a missing mode on either side
        // never forces reconfirmation by itself.
        if (resultPurchaseMode.isNotBlank() && displayedPurchaseMode.isNotBlank() &&
            resultPurchaseMode != displayedPurchaseMode
        ) {
            return true
        }
        if (resultPurchaseMode == "RENEW") {
            if (normalizeDateTime(displayedPlan.currentExpireTime) != normalizeDateTime(orderResult.currentExpireTime)) {
                return true
            }
            if (normalizeDateTime(displayedPlan.expectedExpireTime) != normalizeDateTime(orderResult.expectedExpireTime)) {
                return true
            }
        }
        return false
    }

    /**
     * Server values win when present; price, duration, original price and purchase mode fall back
     * to the displayed plan. Both expiry times always come from the order, and a null one becomes
     * blank.
     */
    private fun withOrderSnapshot(
        displayedPlan: MemberPlanUiModel,
        orderResult: PayCreateOrderVo
    ): MemberPlanUiModel {
        val fallbackPrice = displayedPlan.priceText
        val finalPrice = orderResult.amount.trim().ifBlank { fallbackPrice }
        val finalDuration = orderResult.durationDays?.takeIf { it > 0 } ?: displayedPlan.durationDays
        val finalOriginPrice = orderResult.originalAmount
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { normalizeAmountForDisplay(it) + "元" }
            ?: displayedPlan.originPriceText
        return displayedPlan.copy(
            priceText = normalizeAmountForDisplay(finalPrice),
            durationDays = finalDuration,
            unitPriceText = if (finalDuration > 0) "${finalDuration}天有效" else displayedPlan.unitPriceText,
            originPriceText = finalOriginPrice,
            currentExpireTime = orderResult.currentExpireTime.orEmpty(),
            expectedExpireTime = orderResult.expectedExpireTime.orEmpty(),
            purchaseMode = orderResult.purchaseMode.orEmpty().ifBlank { displayedPlan.purchaseMode }
        )
    }

    /**
     * Writes the plan back into the list by planCode as well as into selectedPlan, so the list and
     * the selection stay in step.
     */
    private fun applyConfirmedPlan(plan: MemberPlanUiModel) {
        val state = _uiState.value
        val newPlans = state.planList.map { item ->
            if (item.planCode == plan.planCode) plan else item
        }
        _uiState.value = state.copy(
            planList = newPlans,
            selectedPlan = plan
        )
    }

    /**
     * Lets ISO-style and space-separated timestamps compare equal: a form such as
     * yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss. Every T is replaced, the fraction is
     * dropped, and a zone suffix after the seconds is cut off by the 19-character limit.
     */
    private fun normalizeDateTime(raw: String?): String {
        return raw.orEmpty()
            .trim()
            .replace("T", " ")
            .substringBefore('.')
            .take(19)
    }

    /**
     * compareTo ignores scale, so "30.00" and "30" are equal even though BigDecimal.equals would
     * say they differ. A null, blank or non-numeric side returns false.
     */
    private fun sameAmount(left: String?, right: String?): Boolean {
        val leftDecimal = left.orEmpty().trim().toBigDecimalOrNull() ?: return false
        val rightDecimal = right.orEmpty().trim().toBigDecimalOrNull() ?: return false
        return leftDecimal.compareTo(rightDecimal) == 0
    }

    /**
     * Drops trailing zeros ("29.90" becomes "29.9"). toPlainString keeps "100.00" as "100" rather
     * than the exponent form 1E+2, and non-numeric text is returned trimmed.
     */
    private fun normalizeAmountForDisplay(raw: String): String {
        val decimal = raw.trim().toBigDecimalOrNull() ?: return raw.trim()
        return decimal.stripTrailingZeros().toPlainString()
    }

    private fun cacheRetryOrder(orderNo: String, orderStr: String, expireTime: Long?) {
        retryOrderNo = orderNo
        retryOrderStr = orderStr
        retryOrderExpireAt = expireTime ?: 0L
    }

    /**
     * With an expiry at 1,000,000 ms, the order is reused only while the current time is below
     * 995,000 ms, which leaves a margin before the server expires it.
     */
    private fun canReuseRetryOrder(): Boolean {
        if (retryOrderNo.isBlank() || retryOrderStr.isBlank()) return false
        if (retryOrderExpireAt <= 0L) return false
        val now = System.currentTimeMillis()
        return now < (retryOrderExpireAt - RETRY_EXPIRY_SAFETY_WINDOW_MS)
    }

    private fun clearRetryOrder() {
        retryOrderNo = ""
        retryOrderStr = ""
        retryOrderExpireAt = 0L
    }

    /**
     * Resets orderStr alone while orderNo stays, so a later poll can still find the order.
     */
    fun clearOrderStr() {
        _uiState.value = _uiState.value.copy(orderStr = "")
    }

    /**
     * The first three statuses all start polling, and the loading flag is raised only when there
     * is an orderNo, because polling does nothing without one. Each other branch ends loading and
     * cancels polling; one of them opens the retry dialog and the rest close it.
     */
    fun onAlipayResult(resultStatus: String, memo: String) {
        when (resultStatus) {
            "9000", "8000", "6004" -> {
                if (_uiState.value.orderNo.isNotBlank()) {
                    _uiState.value = _uiState.value.copy(isLoading = true)
                }
                queryOrderStatusWithPolling()
            }

            "4000" -> {
                _uiState.value = _uiState.value.copy(isLoading = false)
                payPollingJob?.cancel()
                clearPayRetryDialog()
                viewModelScope.launch { showPayFailToast(memo) }
            }

            "6001" -> {
                _uiState.value = _uiState.value.copy(isLoading = false)
                payPollingJob?.cancel()
                clearPayRetryDialog()
                viewModelScope.launch { _uiEvent.emit(UiEvent.ShowToast("已取消支付")) }
            }

            "6002" -> {
                _uiState.value = _uiState.value.copy(isLoading = false)
                payPollingJob?.cancel()
                viewModelScope.launch {
                    _uiEvent.emit(UiEvent.ShowToast("网络异常"))
                }
                showPayRetryDialog("当前网络不可用，请检查网络后重试")
            }

            else -> {
                _uiState.value = _uiState.value.copy(isLoading = false)
                payPollingJob?.cancel()
                clearPayRetryDialog()
                viewModelScope.launch {
                    // The memo is wrapped in an exception so the shared resolver picks the text to
                    // show.
                    RequestErrorMessageResolver.resolve(
                        throwable = RuntimeException("支付失败：$memo"),
                        defaultMessage = "请求失败"
                    ).let { _uiEvent.emit(UiEvent.ShowToast(it)) }
                }
            }
        }
    }

    /**
     * Runs at most six queries spread over 17,000 ms (0, 1,200, 1,800, 3,000, 4,500 and 6,500 ms
     * apart) and stops at the first request failure or fulfilled status. Without a fulfilled
     * status it ends with a network or server toast when a request failed, and otherwise with a
     * toast whose text depends on whether any paid-but-unfulfilled status was seen.
     */
    fun queryOrderStatusWithPolling() {
        val orderNo = _uiState.value.orderNo
        if (orderNo.isBlank()) return
        payPollingJob?.cancel()
        payPollingJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            var isPaidPendingGrant = false
            var requestError: Throwable? = null
            for (delayMs in PAY_STATUS_POLL_DELAYS_MS) {
                // Checked before each wait, so a success already handled elsewhere ends this loop
                // without another query.
                if (paySuccessHandled) return@launch
                if (delayMs > 0L) delay(delayMs)
                val statusResult = runCatching { payRepository.queryOrderStatus(orderNo) }
                if (statusResult.isFailure) {
                    requestError = statusResult.exceptionOrNull()
                    break
                }
                val statusVo = statusResult.getOrThrow()
                if (!statusVo.paid) continue
                if (statusVo.fulfilled != true) {
                    // 支付已成功，但会员权益可能仍在异步处理中。
                    isPaidPendingGrant = true
                    continue
                }
                handleFulfilledPayment(statusVo)
                return@launch
            }
            // Reached when the loop breaks on a request failure or runs through all six queries
            // without a fulfilled status.
            _uiState.value = _uiState.value.copy(isLoading = false)
            clearPayRetryDialog()
            if (requestError != null) {
                if (isNetworkError(requestError)) {
                    _uiEvent.emit(UiEvent.ShowToast("网络异常"))
                } else {
                    _uiEvent.emit(UiEvent.ShowToast("服务器维护中"))
                }
                return@launch
            }
            if (isPaidPendingGrant) {
                _uiEvent.emit(UiEvent.ShowToast("支付已确认，会员权益正在同步，请勿重复支付"))
            } else {
                _uiEvent.emit(UiEvent.ShowToast("支付结果确认中，请稍后在我的订单查看"))
            }
        }
    }

    /**
     * The follow-up runs in a separate viewModelScope coroutine, so cancelling the polling job,
     * which may be the caller, does not stop it. wasVip is read before that work so the message
     * can tell opening from renewing.
     */
    private fun handleFulfilledPayment(statusVo: PayOrderStatusVo) {
        if (paySuccessHandled) return
        paySuccessHandled = true
        payPollingJob?.cancel()
        clearRetryOrder()
        val wasVip = _uiState.value.isVip
        viewModelScope.launch {
            // The order's own VIP details update the session when present; otherwise the user
            // info is fetched again. The success message and page close follow either way.
            handleFulfilledPayment(statusVo, wasVip)
        }
    }

    /**
     * A permanent type takes precedence over any date. Otherwise the first ten characters of the
     * expiry, with dashes replaced by dots, are appended, and an expiry shorter than ten
     * characters leaves only the action text.
     */
    internal fun buildPaySuccessMessage(
        wasVip: Boolean,
        vipType: String?,
        vipExpireTime: String?
    ): String {
        val action = if (wasVip) "续费成功" else "开通成功"
        if (vipType.equals("permanent", ignoreCase = true)) {
            return "$action，已成为永久会员"
        }
        val datePart = vipExpireTime
            .orEmpty()
            .trim()
            .takeIf { it.length >= 10 }
            ?.substring(0, 10)
            ?.replace("-", ".")
        if (datePart.isNullOrBlank()) return action
        return "$action，有效期至 $datePart"
    }

    /**
     * Only the eight display fields are stored; expiry times, purchaseAllowed and purchaseMode are
     * not kept, and apply writes the preference in the background.
     */
    private fun savePlansToCache(plans: List<MemberPlanUiModel>) {
        val arr = JSONArray()
        plans.forEach { plan ->
            val obj = JSONObject()
            obj.put("planCode", plan.planCode)
            obj.put("title", plan.title)
            obj.put("tag", plan.tag)
            obj.put("priceText", plan.priceText)
            obj.put("unitPriceText", plan.unitPriceText)
            obj.put("originPriceText", plan.originPriceText)
            obj.put("cornerBadge", plan.cornerBadge)
            obj.put("durationDays", plan.durationDays)
            arr.put(obj)
        }
        memberPlanPrefs.edit().putString(KEY_PLAN_LIST_JSON, arr.toString()).apply()
    }

    /**
     * Corrupt JSON returns an empty list and entries that are not objects are skipped. Missing
     * keys read as empty strings or 0 days, and the unstored fields are filled with blank expiry
     * times, purchaseAllowed true and purchaseMode OPEN.
     */
    private fun readPlansFromCache(): List<MemberPlanUiModel> {
        val raw = memberPlanPrefs.getString(KEY_PLAN_LIST_JSON, "").orEmpty()
        if (raw.isBlank()) return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            buildList {
                for (index in 0 until arr.length()) {
                    val obj = arr.optJSONObject(index) ?: continue
                    add(
                        MemberPlanUiModel(
                            planCode = obj.optString(KEY_PLAN_CODE),
                            title = obj.optString(KEY_TITLE),
                            tag = obj.optString(KEY_TAG),
                            priceText = obj.optString(KEY_PRICE_TEXT),
                            unitPriceText = obj.optString(KEY_UNIT_PRICE_TEXT),
                            originPriceText = obj.optString(KEY_ORIGIN_PRICE_TEXT),
                            cornerBadge = obj.optString(KEY_CORNER_BADGE),
                            durationDays = obj.optInt(KEY_DURATION_DAYS, 0),
                            currentExpireTime = "",
                            expectedExpireTime = "",
                            purchaseAllowed = true,
                            purchaseMode = "OPEN"
                        )
                    )
                }
            }
        }.getOrElse { emptyList() }
    }

    private fun clearPlansCache() {
        memberPlanPrefs.edit().remove(KEY_PLAN_LIST_JSON).apply()
    }

    override fun onCleared() {
        super.onCleared()
        payPollingJob?.cancel()
    }

    /**
     * One-shot events for the screen; they are not replayed after the screen stops collecting.
     */
    sealed class UiEvent {
        data object PaySuccessAndClosePage : UiEvent()
        data class ShowToast(val message: String) : UiEvent()
    }

    companion object {
        private const val PREFS_NAME_MEMBER_PLAN = "member_plan_cache_prefs"
        private const val KEY_PLAN_LIST_JSON = "key_member_plan_list_json"
        private const val KEY_PLAN_CODE = "planCode"
        private const val KEY_TITLE = "title"
        private const val KEY_TAG = "tag"
        private const val KEY_PRICE_TEXT = "priceText"
        private const val KEY_UNIT_PRICE_TEXT = "unitPriceText"
        private const val KEY_ORIGIN_PRICE_TEXT = "originPriceText"
        private const val KEY_CORNER_BADGE = "cornerBadge"
        private const val KEY_DURATION_DAYS = "durationDays"
        /**
         * Margin subtracted from a cached order's expiry so that retryPay does not reuse an order
         * that is about to expire.
         */
        private const val RETRY_EXPIRY_SAFETY_WINDOW_MS = 5_000L
        private const val PAY_SUCCESS_CLOSE_DELAY_MS = 1_200L
        /**
         * The delay before each status query; its length sets how many queries a single poll
         * makes.
         */
        private val PAY_STATUS_POLL_DELAYS_MS = longArrayOf(0L, 1_200L, 1_800L, 3_000L, 4_500L, 6_500L)
    }
}
