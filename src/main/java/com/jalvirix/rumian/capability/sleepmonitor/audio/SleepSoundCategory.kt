/*
 * Lists sound categories with display labels; the names equal the sleepType strings that
 * resolvePriority ranks.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

enum class SleepSoundCategory(val zhLabel: String) {
    SNORE("鼾声"),
    SLEEP_TALK("梦话"),
    COUGH("咳嗽"),
    BREATHING("呼吸声"),
    GASP("喘气声"),
    EXTERNAL_NOISE("外界噪声"),
    SELF_PLAYBACK("本机播放声"),
    OTHER("其他声音"),
    UNKNOWN("未识别声音"),
}
