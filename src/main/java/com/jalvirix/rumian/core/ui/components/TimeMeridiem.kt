/*
 * Marks morning and afternoon, and each value carries the Chinese label shown for it.
 */
package com.jalvirix.rumian.core.ui.components

enum class TimeMeridiem(val label: String) {
    Am("上午"),
    Pm("下午"),
}
