package com.jalvirix.rumian.feature.sleep

/**
 * 实时噪音监测 UI 状态，保存当前读数与校准状态。
 */
internal data class RealtimeNoiseMeasurementUi(
    val db: Int = 0,
    val calibrated: Boolean = false,
)
