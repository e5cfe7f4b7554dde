/*
 * Lists the favorite filter categories, each with its Chinese display label.
 */
package com.jalvirix.rumian.feature.favorite

enum class FavoriteCategory(val label: String) {
    All("全部"),
    SoundScene("声音场景"),
    Meditation("冥想练习"),
    Story("睡眠故事")
}
