package com.jalvirix.rumian.core.network.dto

// ── 会员套餐展示信息 ─────────────────────────────

data class VipPackageDto(
    val packageCode: String = "",
    val packageName: String = "",
    val originalAmount: String? = null,             // 原价
    val amount: String = "",                        // 当前销售价（实际支付价）
    val durationDays: Int = 0,                      // 开通天数
    val avgDailyAmount: String? = null,             // 折合日均
    val discountAmount: String? = null,             // 节省金额
    val vipActive: Boolean? = null,                 // 当前是否生效
    val currentExpireTime: String? = null,          // 当前到期
    val expectedExpireTime: String? = null,         // 续费后到期
    val purchaseAllowed: Boolean? = null,           // 是否可购买
    val purchaseMode: String? = null,               // 购买方式
    val sort: Int? = null,
    val remark: String? = null,
)
