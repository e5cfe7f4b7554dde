/*
 * A data class of two Int values, with value equality and copy.
 */
package com.jalvirix.rumian.core.ui.components

internal data class SleepPillPx(
    val x: Int,
    val w: Int
)
