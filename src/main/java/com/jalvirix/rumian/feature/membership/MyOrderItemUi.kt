/*
 * Holds one order row for display, with amounts and times as text and the pay channel and status
 * as both code and text.
 */
package com.jalvirix.rumian.feature.membership

data class MyOrderItemUi(
    val orderNo: String,
    val subject: String,
    val originalAmountText: String,
    val amountText: String,
    val payChannelCode: String,
    val payChannelText: String,
    val payStatusText: String,
    val payStatusCode: String,
    val createTimeText: String,
    val expireTimeText: String,
    val canContinuePay: Boolean,
    val payTimeText: String,
    val fulfilled: Boolean,
)
