package com.jalvirix.rumian.capability.sleepmonitor.config

/**
 * 统一约束“哪些声音结果可以显示、如何避免误把播放器自身声音记成床侧声音”的产品策略。
 */
object SleepMonitoringDisplayPolicy {
    /** 产品显示口径：只有达到 30 秒的结果才视为有效播放记录。 */
    val minVisiblePlayRecordMs: Long = 30_000L
    /** 与显示口径一致，丢弃过短的播放记录。 */
    val shouldDropTinyPlayRecords: Boolean = true

    /** 播放中结果不立刻落盘，而是稳定一小段时间后再保存。 */
    const val playRecordStableDebounceMs: Long = 900L

    /** 播放时抑制声音检测的宽限时长，避免刚起播的瞬时结果混进监测链路。 */
    const val childSoundSuppressionGraceMs: Long = 3_000L

    /** 最多显示的最近播放记录条数。 */
    const val maxVisiblePlayRecordCount: Int = 5
    /** 最多保留的最近播放记录条数。 */
    const val maxPersistedPlayRecordCount: Int = 20
}
