package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 中文说明：[SleepBackgroundSoundEntity] 对应数据库中的 sleep_background_sounds 表，
 * 用来存放“助眠音效”信息，以及声音 ID 和本地 raw 资源 ID 的映射关系。
 */
@Entity(tableName = "sleep_background_sounds")
data class SleepBackgroundSoundEntity(
    /** 音效 ID。 */
    @PrimaryKey val id: Long,
    /** 展示给用户的音效名称。 */
    val name: String,
    /** 该音效的图标资源地址。 */
    val image: String,
    /** 对应的本地 raw 资源 ID。 */
    val soundId: Int,
    /** 排序值。 */
    val sort: Int,
    /** 是否启用。 */
    @ColumnInfo(name = "enabled") val isEnabled: Int,
    /** 版本号。 */
    val version: Int,
    /** 写入本地的时间，列表按它倒序。 */
    val createdAt: Long = System.currentTimeMillis(),
)
