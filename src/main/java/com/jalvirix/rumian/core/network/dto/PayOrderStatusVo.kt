package com.jalvirix.rumian.core.network.dto

/** 支付单状态 */
data class PayOrderStatusVo(
    val orderNo: String,
    val payStatus: String,
    val paid: Boolean,
    val fulfilled: Boolean? = false,
    val payChannel: String,
    val payTime: String? = null,
    val expireTime: Long? = null,
    val canContinuePay: Boolean? = false,
    val vipActive: Boolean? = null,
    val vipType: String? = null,
    val vipExpireTime: String? = null,
)
