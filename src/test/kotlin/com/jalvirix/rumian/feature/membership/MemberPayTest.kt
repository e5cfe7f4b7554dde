package com.jalvirix.rumian.feature.membership

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
// A tall screen composes the whole list; the served WeChat SDK's classes carry no stack map
// frames, and instrumenting them gives them frames.
@Config(qualifiers = "w360dp-h1600dp")
class MemberPayTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun ordersOf(userId: Long) = backend.read { orders.filter { it.userId == userId } }.orEmpty()

    private fun openMemberPay(code: String): Long {
        compose.activity.setNetworkOnline(true)
        compose.signInWithWechat(code)
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("开通会员")
        compose.waitForText("年度会员")
        return compose.session().userId
    }

    private fun tapPay() = compose.onAllNodes(hasText("立即开通", substring = true)).onFirst().performClick()

    @Test
    fun plansAreFetchedAndCachedAndAPaymentMakesAnOrderThatStaysUnpaid() {
        val id = openMemberPay("wx-pay")
        compose.waitForText("季度会员")
        val cached = compose.activity.getSharedPreferences("member_plan_cache_prefs", Context.MODE_PRIVATE)
            .getString("key_member_plan_list_json", "").orEmpty()
        assertTrue(listOf("VIP_MONTH", "VIP_QUARTER", "VIP_YEAR").all { it in cached })

        tapPay()
        compose.waitForText("已取消支付")
        // The stand-in answered unpaid (6001): the order waits and the user isn't VIP.
        assertEquals(listOf("VIP_MONTH" to "WAIT_PAY"), ordersOf(id).map { it.packageCode to it.payStatus })
        assertEquals("ALIPAY", ordersOf(id).single().payChannel)
        assertFalse(compose.session().isVip)
        // Another plan prices the pay button anew.
        compose.tap("年度会员")
        compose.waitFor(hasText("¥128", substring = true))
    }

    @Test
    fun withoutNetworkPayOffersARetryThatOrdersOnceTheNetworkIsBack() {
        val id = openMemberPay("wx-offline")
        compose.activity.setNetworkOnline(false)

        tapPay()
        compose.waitForText("当前网络不可用，请检查网络后重试")
        compose.waitForText("支付未完成")
        assertTrue(ordersOf(id).isEmpty())

        compose.activity.setNetworkOnline(true)
        compose.tap("重试")
        compose.waitForText("已取消支付")
        assertEquals(1, ordersOf(id).size)
    }

    @Test
    fun aPaymentStillInProcessIsPolledUntilTheRoundsRunOutAndARetryReopensTheSameOrder() {
        val id = openMemberPay("wx-poll")
        // The pay model as Hilt builds it; the test gives the checkout's answer in place of the stand-in.
        val vm = compose.viewModel<MemberPayViewModel>()
        val toasts = mutableListOf<String>()
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            vm.uiEvent.collect { (it as? MemberPayViewModel.UiEvent.ShowToast)?.let { toast -> toasts += toast.message } }
        }
        // The server's plans (with their expected expiry) have replaced the cached ones.
        compose.awaitTrue { vm.uiState.value.selectedPlan.expectedExpireTime.isNotBlank() }
        vm.submitPay()
        compose.awaitTrue { vm.uiState.value.orderStr.isNotBlank() }
        val orderNo = vm.uiState.value.orderNo

        // "8000": the payment is being processed, so the app asks the server for the order's
        // status, round after round; it stays unpaid.
        vm.onAlipayResult("8000", "")
        vm.clearOrderStr()
        compose.awaitTrue(30_000) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            "支付结果确认中，请稍后在我的订单查看" in toasts
        }
        assertFalse(vm.uiState.value.isLoading)
        assertEquals(listOf(orderNo to "WAIT_PAY"), ordersOf(id).map { it.orderNo to it.payStatus })

        // A retry hands the still-open order back to checkout rather than making another.
        vm.retryPay()
        compose.awaitTrue { vm.uiState.value.orderStr.isNotBlank() }
        assertEquals(orderNo, vm.uiState.value.orderNo)
        assertEquals(1, ordersOf(id).size)
        collector.cancel()
    }

    @Test
    fun aPayResultAfterAPlanChangeDroppedTheOrderLeavesNoSpinner() {
        openMemberPay("wx-plan-change")
        val vm = compose.viewModel<MemberPayViewModel>()
        compose.awaitTrue { vm.uiState.value.selectedPlan.expectedExpireTime.isNotBlank() }
        vm.submitPay()
        compose.awaitTrue { vm.uiState.value.orderStr.isNotBlank() }
        // Another plan is chosen before checkout answers, which drops the pending order number.
        vm.selectPlan(vm.uiState.value.planList.last())
        vm.onAlipayResult("8000", "")
        assertFalse(vm.uiState.value.isLoading)
    }
}
