package com.jalvirix.rumian.feature.sleep.assistant

/** 可播放列表项 UI 模型 */
data class PlayableContentListItemUi(
    val stableKey: String,
    val targetType: Int,
    val targetId: Long?,
    val contentType: Int?,
    val title: String,
    val subtitle: String,             // 副标题
    val coverUrl: String = "",
    val tag: String? = null,          // 标签，可为空
    val colorHex: String? = null,     // 颜色 hex
    val backgroundColor: String? = null, // 背景色 hex
    val sound1IconCode: String? = null,
    val sound2IconCode: String? = null,
    val sound3IconCode: String? = null,
    val sound1Name: String? = null,
    val sound2Name: String? = null,
    val sound3Name: String? = null,
)
