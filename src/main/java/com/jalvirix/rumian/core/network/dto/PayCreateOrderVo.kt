/*
 * Holds the result of creating a payment order: each non-null text field defaults to an empty
 * string and each nullable field to null, so an instance can be built with any field left out.
 */
package com.jalvirix.rumian.core.network.dto

data class PayCreateOrderVo(
    val orderNo: String = "",
    val payChannel: String = "",
    val orderStr: String = "",
    val subject: String = "",
    val originalAmount: String? = null,
    val amount: String = "",
    val durationDays: Int? = null,
    val currentExpireTime: String? = null,
    val expectedExpireTime: String? = null,
    val purchaseMode: String? = null,
    val payStatus: String = "",
    val expireTime: Long? = null,
    val payData: Map<String, String>? = null
)
