/*
 * Tests TimerManager's minute countdown and its episode timer. The countdown test runs under
 * runTest's virtual clock: it checks the remaining time, the finish callback and the cap on
 * adjusted time. The episode test is synchronous. It checks which completion events count, and how
 * a manual skip changes the remaining episodes and seconds. It also checks which estimates are
 * ignored and when the finish callback runs.
 */
package com.jalvirix.rumian.capability.alarm

import android.app.Application
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Under Robolectric like the rest: a plain JVM test would load the Android classes outside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalCoroutinesApi::class)
class TimerManagerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * TimerManager.
     */
    private val timer = TimerManager()

    @Test
    fun aCountdownFinishesOnTimeAndItsRemainingTimeIsCappedAtTheTotal() = runTest {
        var finished = 0
        // A value of 2 behaves as two minutes: after 119 s, 1 s remains, and the callback fires at
        // 120 s.
        timer.setTimer(2, this) { finished++ }
        advanceTimeBy(119_000)
        // advanceTimeBy does not run tasks due exactly at the new time; runCurrent runs them.
        runCurrent()
        assertEquals(1, timer.state.value.remainingSeconds)
        assertEquals(0, finished)
        advanceTimeBy(1_000)
        runCurrent()
        assertEquals(1, finished)
        assertFalse(timer.state.value.isActive)

        timer.setTimer(30, this) { finished++ }
        timer.adjustRemainingTime(3_000, this) { finished += 10 }
        // A 30-minute timer has 1,800 s in total, so asking for 3,000 leaves the remaining time at
        // 1,800.
        assertEquals(1_800, timer.state.value.remainingSeconds)
        timer.adjustRemainingTime(0, this) { finished += 10 }
        // Adjusting to 0 finishes the timer at once; the count going from 1 to 11 shows that only
        // the callback passed to adjustRemainingTime ran, once.
        assertEquals(11, finished)
        assertFalse(timer.state.value.isActive)
    }

    @Test
    fun anEpisodeTimerCountsEachFinishedEpisodeOnceAndManualSkips() {
        var finished = false
        // Three episodes, with completion events up to ID 5 already counted and an estimated 600 s
        // remaining.
        timer.setEpisodeTimer(3, currentCompletedEventId = 5, initialRemainingSeconds = 600, isTimeEstimated = true) {
            finished = true
        }
        // Completion events at or below the baseline, and repeats, do not count.
        assertFalse(timer.onContentEpisodeCompleted(5))
        // Event 6 is new and above the baseline, so it takes the count from 3 to 2 without
        // finishing; the repeated 6 on the next line changes nothing.
        assertFalse(timer.onContentEpisodeCompleted(6))
        assertFalse(timer.onContentEpisodeCompleted(6))
        assertEquals(2, timer.state.value.remainingEpisodes)

        // A manual skip takes an episode and the skipped item's remaining time; estimates for the
        // skipped item are ignored until the content changes.
        assertFalse(timer.onManualEpisodeAdvance(currentContentId = 9, currentRemainingSeconds = 120))
        assertEquals(1, timer.state.value.remainingEpisodes)
        assertEquals(480, timer.state.value.remainingSeconds)
        // Content 9 is the skipped item, so its 900 s estimate is ignored and 480 remains.
        timer.updateEpisodeTimerEstimate(900, isTimeEstimated = false, currentContentId = 9)
        assertEquals(480, timer.state.value.remainingSeconds)
        // Content 10 is new, so its 300 s estimate replaces the remaining time.
        timer.updateEpisodeTimerEstimate(300, isTimeEstimated = false, currentContentId = 10)
        assertEquals(300, timer.state.value.remainingSeconds)

        // Event 7 is the last episode, so the call returns true, the callback runs and the timer
        // stops.
        assertTrue(timer.onContentEpisodeCompleted(7))
        assertTrue(finished)
        assertFalse(timer.state.value.isActive)
    }
}
