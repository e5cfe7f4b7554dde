/*
 * Lists the discover screen's primary tabs, each with its display label.
 */
package com.jalvirix.rumian.feature.discover

enum class DiscoverPrimaryTab(val label: String) {
    Sound("声音"),
    Meditation("冥想"),
    Story("故事"),
    Breathing("呼吸"),
}
