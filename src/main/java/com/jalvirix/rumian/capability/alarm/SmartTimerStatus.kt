/*
 * The four states a smart timer reports, from IDLE to FADING_OUT.
 */
package com.jalvirix.rumian.capability.alarm

enum class SmartTimerStatus {
    IDLE,
    WAITING_FOR_SLEEP,
    CONFIRMING_SLEEP,
    FADING_OUT
}
