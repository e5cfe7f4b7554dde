/*
 * One-shot actions that MyOrderRoute collects from the view model and carries out.
 */
package com.jalvirix.rumian.feature.membership

sealed interface MyOrderUiEffect {
    data class ShowToast(val message: String) : MyOrderUiEffect

    data object NavigateToLogin : MyOrderUiEffect

    data class LaunchAlipay(val orderNo: String, val orderStr: String) : MyOrderUiEffect
}
