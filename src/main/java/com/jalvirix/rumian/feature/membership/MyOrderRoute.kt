/*
 * Shows MyOrderScreen for the view model's state, which is collected only while the lifecycle is
 * active. On first composition it sends OnEnter, then turns each emitted effect into a toast, a
 * login redirect or an Alipay payment whose result goes back to the view model. Continue-pay taps
 * on the screen become ContinuePay events.
 */
package com.jalvirix.rumian.feature.membership

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.integration.alipay.AlipayHelper

@Composable
fun MyOrderRoute(
    navController: NavHostController,
    onBack: () -> Unit,
    viewModel: MyOrderViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current
    val context = LocalContext.current

    // Keyed on Unit, this runs once when the route enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MyOrderUiEvent.OnEnter)
    }

    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is MyOrderUiEffect.ShowToast -> toastController.show(effect.message)
                MyOrderUiEffect.NavigateToLogin -> navController.navigateToLoginRequired(AppRoute.MyOrders.route)
                is MyOrderUiEffect.LaunchAlipay -> {
                    // A context that is not an Activity gives null here, so a toast is shown and
                    // no payment starts.
                    val activity = context as? Activity
                    if (activity != null) {
                        // The collector handles the next effect only after this call returns.
                        val result = AlipayHelper.pay(activity, effect.orderStr)
                        // Missing keys become empty strings, so onAlipayResult always gets
                        // non-null values.
                        val resultStatus = result["resultStatus"] ?: ""
                        val memo = result["memo"] ?: ""
                        viewModel.onAlipayResult(effect.orderNo, resultStatus, memo)
                    } else {
                        toastController.show("无法唤起支付宝")
                    }
                }
            }
        }
    }

    MyOrderScreen(
        state = state,
        onBack = onBack,
        onContinuePay = { orderNo -> viewModel.onEvent(MyOrderUiEvent.ContinuePay(orderNo)) },
    )
}
