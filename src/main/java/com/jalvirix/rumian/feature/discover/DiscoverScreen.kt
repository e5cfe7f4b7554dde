package com.jalvirix.rumian.feature.discover

// Duration of the animation that centers the discover list.
private const val DISCOVER_LIST_CENTER_ANIMATION_MS = 220
