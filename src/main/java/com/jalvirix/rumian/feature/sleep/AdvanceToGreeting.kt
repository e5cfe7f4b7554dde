/*
 * Suspends for 360 ms, then sets enterPhase to Greeting and only afterwards resets
 * guideLeavingPlacementGuide to false.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun advanceToGreeting(
    enterPhase: MutableState<SleepEnterPhase>,
    guideLeavingPlacementGuide: MutableState<Boolean>,
) {
    delay(360)
    enterPhase.value = SleepEnterPhase.Greeting
    guideLeavingPlacementGuide.value = false
}
