/*
 * Wires the member payment screen to its view model: it renders state, forwards user actions,
 * turns one-off events into toasts or back navigation, and runs the Alipay checkout for each
 * non-blank order string.
 */
package com.jalvirix.rumian.feature.membership

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.integration.alipay.AlipayHelper
import kotlinx.coroutines.flow.collectLatest

@Composable
fun MemberPayRoute(
  onBack: () -> Unit,
  onMemberServiceAgreementClick: () -> Unit,
  viewModel: MemberPayViewModel = hiltViewModel(),
) {
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()
  val context = LocalContext.current
  val toastController = LocalToastController.current

  // Keyed on Unit, so events are collected once for as long as the route stays composed.
  LaunchedEffect(Unit) {
    viewModel.uiEvent.collectLatest { uiEvent ->
      when (uiEvent) {
        is MemberPayViewModel.UiEvent.ShowToast -> toastController.show(uiEvent.message)
        MemberPayViewModel.UiEvent.PaySuccessAndClosePage -> onBack()
      }
    }
  }

  // Start the Alipay checkout whenever a new order string is available.
  LaunchedEffect(uiState.orderStr) {
    // If the context is not an Activity, the order string stays set and no result is reported.
    val activity = context as? Activity ?: return@LaunchedEffect
    val orderStr = uiState.orderStr
    if (orderStr.isBlank()) return@LaunchedEffect

    val payResult = AlipayHelper.pay(activity, orderStr)
    // Missing result keys become empty strings, so onAlipayResult always receives non-null values.
    val resultStatus = payResult["resultStatus"] ?: ""
    val memo = payResult["memo"] ?: ""
    viewModel.onAlipayResult(resultStatus = resultStatus, memo = memo)
    // Clearing resets the key to blank, so a later order with the same string still restarts this
    // effect.
    viewModel.clearOrderStr()
  }

  MemberPayScreen(
    uiState = uiState,
    onBack = onBack,
    onSelectPlan = viewModel::selectPlan,
    onSelectPayMethod = viewModel::selectPayMethod,
    onSubmitPay = viewModel::submitPay,
    onDismissPayFailDialog = viewModel::dismissPayFailDialog,
    onRetryPay = viewModel::retryPay,
    onMemberServiceAgreementClick = onMemberServiceAgreementClick,
  )
}
