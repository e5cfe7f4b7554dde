/*
 * Lists five discover sections, each with a fixed label string set per constant.
 */
package com.jalvirix.rumian.feature.discover

enum class DiscoverModule(val label: String) {
    Mix("官方推荐"),
    WhiteNoise("自由组合"),
    Meditation("冥想"),
    Story("故事"),
    Breathing("呼吸")
}
