/*
 * Describes one category record received during category sync, with each property mapped by Gson
 * from the JSON key of the same name.
 */
package com.jalvirix.rumian.core.network.dto

import com.google.gson.annotations.SerializedName

/**
 * The enabled state is an Int flag rather than a Boolean, and Kotlin construction defaults sort to
 * 0 and isEnabled to 1.
 */
data class CategorySyncItemDto(
    @SerializedName("id") val id: Int,

    @SerializedName("moduleId") val moduleId: Int,

    @SerializedName("name") val name: String?,

    @SerializedName("sort") val sort: Int? = 0,

    @SerializedName("isEnabled") val isEnabled: Int? = 1
)
