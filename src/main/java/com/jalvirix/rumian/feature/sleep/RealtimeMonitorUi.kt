package com.jalvirix.rumian.feature.sleep

/**
 * 实时监测 UI 状态容器，汇总噪音与体动等实时信号。
 */
internal data class RealtimeMonitorUi(
    val noise: RealtimeNoiseMeasurementUi = RealtimeNoiseMeasurementUi(),
    val motionCaptureActive: Boolean = false,
    val motionWakeUpSensor: Boolean = false,
    val motionLevel: Int = 0,
)
