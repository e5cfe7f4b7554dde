/*
 * Defines the search tabs, each pairing a code string with its display label.
 */
package com.jalvirix.rumian.feature.search

enum class SearchTab(val code: String, val label: String) {
    All("all", "综合"),
    Sound("sound", "白噪音"),
    CombinationSound("combinationSound", "组合音"),
    Meditation("meditation", "冥想"),
    Story("story", "故事"),
    Breathing("breathing", "呼吸")
}
