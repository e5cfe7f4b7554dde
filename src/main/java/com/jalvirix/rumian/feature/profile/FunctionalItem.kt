package com.jalvirix.rumian.feature.profile

/**
 * 功能项数据类：图标、文字、点击跳转
 */
data class FunctionalItem(
    val title: String,
    val icon: Int,
    val onClick: () -> Unit
)
