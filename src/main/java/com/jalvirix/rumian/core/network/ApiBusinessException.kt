/*
 * Exception that carries a numeric code alongside its required message.
 */
package com.jalvirix.rumian.core.network

class ApiBusinessException(
    val code: Int,
    override val message: String
) : RuntimeException(message)
