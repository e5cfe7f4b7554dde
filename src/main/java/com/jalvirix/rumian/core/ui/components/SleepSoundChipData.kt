package com.jalvirix.rumian.core.ui.components

/**
 * 声音标签所需的精简数据。
 */
data class SleepSoundChipData(val iconCode: String?, val name: String)
