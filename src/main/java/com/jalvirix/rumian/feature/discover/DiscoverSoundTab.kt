/*
 * Two sound tabs, each pairing a displayed label with its DiscoverModule.
 */
package com.jalvirix.rumian.feature.discover

enum class DiscoverSoundTab(val label: String, val module: DiscoverModule) {
    Official("官方推荐", DiscoverModule.Mix),
    FreeCombination("自由组合", DiscoverModule.WhiteNoise),
}
