/*
 * Carries one audio record from the network; id is the only non-nullable field, and several
 * optional ones default to null.
 */
package com.jalvirix.rumian.core.network.dto

import com.google.gson.annotations.SerializedName

data class AudioDto(
    val id: Long,
    val contentId: Long?,
    val contentType: Int?,
    val chapterNo: Int? = null,
    val mentorId: Long? = null,
    @SerializedName(value = "title", alternate = ["name"])
    val title: String?,
    /** 时长（秒） */
    @SerializedName("durationSec")
    val duration: Int?,
    val audioUrl: String?,
    val isVipOnly: Int? = null,
    val version: Int? = null,
    val mentorName: String? = null,
    val mentorAvatar: String? = null,
    val sort: Int?,
    val isEnabled: Int?
)
