/*
 * Request body that sends only the refresh token.
 */
package com.jalvirix.rumian.core.network.dto

data class RefreshTokenBody(
    val refreshToken: String,
)
