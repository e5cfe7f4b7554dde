/*
 * Four compile-time integer duration constants, rising from 160 to 520.
 */
package com.jalvirix.rumian.core.ui.theme

object SleepMotion {
    const val Fast = 160
    const val Standard = 240
    const val Emphasized = 420
    const val Page = 520
}
