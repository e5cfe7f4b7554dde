/*
 * Holds one entry of a payment order list, with amounts as BigDecimal and times as text.
 */
package com.jalvirix.rumian.core.network.dto

import java.math.BigDecimal

/**
 * Only orderNo is non-null, defaulting to empty; canContinuePay defaults to false but can still be
 * null.
 */
data class PayOrderListDto(
    val orderNo: String = "",
    val subject: String? = null,
    val originalAmount: BigDecimal? = null,
    val amount: BigDecimal? = null,
    val payChannel: String? = null,
    val payStatus: String? = null,
    val packageCode: String? = null,
    val expireTime: String? = null,
    val canContinuePay: Boolean? = false,
    val payTime: String? = null,
    val fulfilledAt: String? = null,
    val createTime: String? = null
)
