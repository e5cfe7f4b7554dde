package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity

/**
 * 数据版本管理实体，对应 data_version 表
 */
@Entity(tableName = "data_version", primaryKeys = ["tableName"])
data class DataVersionEntity(
    val tableName: String,
    val version: Int,
    val lastSyncTime: Long = 0L
)
