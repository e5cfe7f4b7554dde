/*
 * Events the UI can send: OnEnter carries no data, and ContinuePay carries the order number to pay
 * for.
 */
package com.jalvirix.rumian.feature.membership

sealed interface MyOrderUiEvent {
    data object OnEnter : MyOrderUiEvent
    data class ContinuePay(val orderNo: String) : MyOrderUiEvent
}
