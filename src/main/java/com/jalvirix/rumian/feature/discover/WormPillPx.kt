package com.jalvirix.rumian.feature.discover

/**
 * 单个胶囊的水平投影，单位为 px
 */
internal data class WormPillPx(
    val x: Int,
    /** 胶囊宽度 */
    val w: Int,
)
