/*
 * Requires both a payment channel and a product code; unlike PayContinueOrderBody, neither has a
 * default.
 */
package com.jalvirix.rumian.core.network.dto

data class PayCreateOrderBody(
    val payChannel: String,
    val productCode: String,
)
