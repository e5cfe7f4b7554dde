/*
 * Holds a user id, a name and up to three numbered sound slots, each with an optional id, volume
 * and multiple that default to null.
 */
package com.jalvirix.rumian.core.network.dto

data class SaveUserCombinationBody(
    val userId: Long,
    val name: String,
    val sound1Id: Long? = null,
    val sound1Volume: Int? = null,
    val sound1Multiple: Float? = null,
    val sound2Id: Long? = null,
    val sound2Volume: Int? = null,
    val sound2Multiple: Float? = null,
    val sound3Id: Long? = null,
    val sound3Volume: Int? = null,
    val sound3Multiple: Float? = null
)
