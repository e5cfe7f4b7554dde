/*
 * Describes one user's saved sound mix: three numbered sound slots, each with an id, a volume and
 * an optional multiple, plus a name, an image, a mix key and a favorite flag.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Fields that share a digit, 1 to 3, describe the same slot, and fields that default to null may
 * be left out.
 */
data class UserCombinationSoundDto(
    val id: Long,
    val userId: Long,
    val name: String?,
    val mixKey: String? = null,
    val image: String?,
    // 声音设置字段
    val sound1Id: Long?,
    val sound1Volume: Int?,
    val sound1Multiple: Float? = null,
    val sound2Id: Long?,
    val sound2Volume: Int?,
    val sound2Multiple: Float? = null,
    val sound3Id: Long?,
    val sound3Volume: Int?,
    val sound3Multiple: Float? = null,
    val favorited: Boolean?,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
    val color1: String? = null,
    val color2: String? = null,
    val color3: String? = null
)
