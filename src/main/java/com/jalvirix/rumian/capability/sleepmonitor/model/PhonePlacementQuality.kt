/*
 * Judgments of where the phone lies during monitoring, including unknown.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

enum class PhonePlacementQuality {
    GOOD_ON_BED,
    POSSIBLY_ON_TABLE,
    IN_HAND_OR_MOVING,
    UNKNOWN,
}
