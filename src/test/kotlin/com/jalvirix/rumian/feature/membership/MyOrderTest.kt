/*
 * Signs in, starts a membership payment so the server holds one waiting order, and opens the order
 * list from the profile. There it continues the payment, which leaves the order waiting. It then
 * moves the order's expiry into the past and reopens the list, expecting the order to show as
 * closed with no continue button. Server state is read and changed through backend.read.
 */
package com.jalvirix.rumian.feature.membership

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.signInWithWechat
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen composes the whole list; the served WeChat SDK's classes carry no stack map
// frames, and instrumenting them gives them frames.
@Config(qualifiers = "w360dp-h1600dp")
class MyOrderTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * backend.read may yield null, and orEmpty turns that into an empty list.
     */
    private fun ordersOf(userId: Long) = backend.read { orders.filter { it.userId == userId } }.orEmpty()

    /**
     * The profile entry is labelled 微信用户 followed by the user id, so this only matches the
     * signed-in user.
     */
    private fun openMyOrders(id: Long) {
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("微信用户$id")
        compose.tap("我的订单")
    }

    @Test
    fun aWaitingOrderContinuesToAlipayAndAClosedOneCannot() {
        compose.activity.setNetworkOnline(true)
        compose.signInWithWechat("wx-orders")
        val id = compose.session().userId
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.tap("开通会员")
        compose.waitForText("年度会员")
        // The pay button's text carries more than "立即开通", hence the substring match and onFirst.
        compose.onAllNodes(hasText("立即开通", substring = true)).onFirst().performClick()
        // The test waits until the server holds exactly one order before leaving the pay page.
        compose.awaitTrue { ordersOf(id).size == 1 }
        compose.pressBack()

        openMyOrders(id)
        compose.waitForText("待支付")
        compose.tap("继续支付")
        compose.waitForText("已取消支付")
        // single() also checks that continuing the payment made no second order.
        assertEquals("WAIT_PAY", ordersOf(id).single().payStatus)

        // Once its pay window has passed, the server closes the order and it offers no payment.
        backend.read { orders.single().expireAt = 0L }
        compose.pressBack()
        // The two back presses leave the order list and the profile page, so the next open lists
        // the orders again.
        compose.pressBack()
        openMyOrders(id)
        compose.waitForText("已关闭")
        // A count of zero means no node with that text at all, shown or not.
        assertEquals(0, compose.onAllNodes(hasText("继续支付")).fetchSemanticsNodes().size)
    }
}
