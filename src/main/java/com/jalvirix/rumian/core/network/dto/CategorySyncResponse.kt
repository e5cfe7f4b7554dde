/*
 * Holds one category sync result: changed categories as CategorySyncItemDto records, ids of
 * deleted categories, the server's version number and a needSync flag.
 */
package com.jalvirix.rumian.core.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty when built in Kotlin.
 */
data class CategorySyncResponse(

    @SerializedName("changedCategories") val changedCategories: List<CategorySyncItemDto> = emptyList(),

    @SerializedName("deletedCategoryIds") val deletedCategoryIds: List<Int> = emptyList(),

    @SerializedName("serverVersion") val serverVersion: Int,

    @SerializedName("needSync") val needSync: Boolean
)
