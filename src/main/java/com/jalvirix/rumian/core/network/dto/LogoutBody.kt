/*
 * Carries the refresh token as the single required field of a logout request.
 */
package com.jalvirix.rumian.core.network.dto

data class LogoutBody(val refreshToken: String)
