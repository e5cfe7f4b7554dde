/*
 * Holds one play history entry as data: ids, title and subtitle are required, while cover, styling
 * and sound fields default to empty or null.
 */
package com.jalvirix.rumian.feature.history

/**
 * Each of the three sound slots spans four fields with the same number: icon code, name, id and
 * volume.
 */
data class PlayHistoryItemUi(
    val historyId: Long,
    val targetType: Int,
    val targetId: Long?,
    val contentType: Int?,
    val title: String,
    val subtitle: String,
    val coverUrl: String = "",
    val tag: String? = null,
    val colorHex: String? = null,
    val backgroundColor: String? = null,
    val sound1IconCode: String? = null,
    val sound2IconCode: String? = null,
    val sound3IconCode: String? = null,
    val sound1Name: String? = null,
    val sound2Name: String? = null,
    val sound3Name: String? = null,
    val sound1Id: Long? = null,
    val sound2Id: Long? = null,
    val sound3Id: Long? = null,
    val sound1Volume: Int? = null,
    val sound2Volume: Int? = null,
    val sound3Volume: Int? = null
)
