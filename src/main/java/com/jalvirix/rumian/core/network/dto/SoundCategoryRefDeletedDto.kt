package com.jalvirix.rumian.core.network.dto

// ── 声音分类关联 ──

data class SoundCategoryRefDeletedDto(
    val soundId: Int,
    val categoryId: Int,
)
