/*
 * Holds a required favorite flag with an optional combination id, name and mix key.
 */
package com.jalvirix.rumian.core.network.dto

data class UserCombinationStatusDto(
    val favorited: Boolean,
    val combinationId: Long? = null,
    val name: String? = null,
    val mixKey: String? = null
)
