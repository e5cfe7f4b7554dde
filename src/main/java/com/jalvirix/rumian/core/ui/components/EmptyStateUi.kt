package com.jalvirix.rumian.core.ui.components

/**
 * 空状态的可配置项 —— 图标 / 主文案 / 副文案。
 */
data class EmptyStateUi(
    val iconRes: Int,
    val title: String,
    val desc: String,
)
