/*
 * Hilt entry point on the singleton component that lets code without injection fetch
 * MediaCacheManager from the application.
 */
package com.jalvirix.rumian.core.ui.image

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt 入口：在无法直接注入时惰性获取 MediaCacheManager。
 */
@dagger.hilt.EntryPoint
@InstallIn(SingletonComponent::class)
interface SecureImageEntryPoint {
    fun mediaCacheManager(): MediaCacheManager
}
