/*
 * Holds the message shown for one failed request and its coarse category.
 */
package com.jalvirix.rumian.core.network

data class RequestErrorResult(
    val message: String,
    val category: RequestErrorCategory
)
