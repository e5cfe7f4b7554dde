package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * 数据版本管理实体，对应 data_version 表
 */
@Entity(tableName = "data_version", primaryKeys = ["table_name"])
data class DataVersionEntity(
    @ColumnInfo(name = "table_name") val tableName: String,
    val version: Int,
    val lastSyncTime: Long = 0L
)
