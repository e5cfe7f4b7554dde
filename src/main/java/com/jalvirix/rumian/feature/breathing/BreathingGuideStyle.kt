/*
 * Lists the guide styles and pairs the string saved in preferences with the drawable for each one;
 * fromStorage maps null or unrecognised strings to REGULAR.
 */
package com.jalvirix.rumian.feature.breathing

import com.jalvirix.rumian.R

enum class BreathingGuideStyle(
    val storageValue: String,
    val imageRes: Int
) {
    REGULAR(
        storageValue = "regular",
        imageRes = R.drawable.img_breathing_guide_regular
    ),
    WAVE(
        storageValue = "wave",
        imageRes = R.drawable.img_breathing_guide_wave
    );

    companion object {
        fun fromStorage(value: String?): BreathingGuideStyle {
            return entries.firstOrNull { it.storageValue == value } ?: REGULAR
        }
    }
}
