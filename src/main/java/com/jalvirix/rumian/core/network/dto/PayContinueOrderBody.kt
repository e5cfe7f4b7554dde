/*
 * Names an existing order by number; payChannel is "ALIPAY" unless the caller passes another
 * channel.
 */
package com.jalvirix.rumian.core.network.dto

data class PayContinueOrderBody(
    val orderNo: String,
    val payChannel: String = "ALIPAY",
)
