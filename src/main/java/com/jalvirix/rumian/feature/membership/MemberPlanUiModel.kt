/*
 * Holds one membership plan's display data, with prices and expiry dates already formatted as
 * text.
 */
package com.jalvirix.rumian.feature.membership

/**
 * Every field has a default, so an instance built with no arguments allows purchase in OPEN mode.
 */
data class MemberPlanUiModel(
    val planCode: String = "",
    val title: String = "",
    val tag: String = "",
    val priceText: String = "",
    val unitPriceText: String = "",
    val originPriceText: String = "",
    val cornerBadge: String = "",
    val durationDays: Int = 0,
    val currentExpireTime: String = "",
    val expectedExpireTime: String = "",
    val purchaseAllowed: Boolean = true,
    val purchaseMode: String = "OPEN"
)
