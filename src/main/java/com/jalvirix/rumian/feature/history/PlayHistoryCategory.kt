/*
 * Lists play history categories, each paired with a fixed Chinese label.
 */
package com.jalvirix.rumian.feature.history

enum class PlayHistoryCategory(val label: String) {
    All("全部"),
    SoundScene("声音场景"),
    Meditation("冥想练习"),
    Story("睡眠故事")
}
