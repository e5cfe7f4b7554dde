package com.jalvirix.rumian.core.network.dto

// 列表接口包装体
data class TableDataDto<T>(
    val code: Int = 0,
    val msg: String? = null,
    val total: Long = 0,
    val rows: List<T> = emptyList(),
)
