package com.jalvirix.rumian.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.delay
import kotlin.math.abs

@Composable
private fun rememberLunarPhase(): LunarPhase {
    var phase by remember { mutableStateOf(calcLunarPhase(LocalDate.now())) }
    // Keyed on Unit, the loop starts once and is cancelled when this leaves composition.
    LaunchedEffect(Unit) {
        // Recompute the phase just after each local midnight (waiting at least one minute).
        while (true) {
            val now = ZonedDateTime.now()
            val nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay(now.zone)
            val delayMs = Duration.between(now, nextMidnight).toMillis().coerceAtLeast(60_000)
            delay(delayMs)
            phase = calcLunarPhase(LocalDate.now())
        }
    }
    return phase
}

private fun calcLunarPhase(date: LocalDate): LunarPhase {
    val knownNewMoon = LocalDate.of(2000, 1, 6)
    val cycle = 29.53058867
    val daysSince = ChronoUnit.DAYS.between(knownNewMoon, date).toDouble()
    // Adding one cycle and taking % again keeps the result in [0, cycle) for dates before the
    // reference, where % alone goes negative: -1 day gives 28.53.
    val phaseDays = (daysSince % cycle + cycle) % cycle
    val f = phaseDays / cycle
    return when {
        // The near-quarter checks must come before the range checks, so dates within 0.06 of a
        // cycle (about 1.77 days) get the named phase.
        phaseNear(f, 0.0)    -> LunarPhase.NewMoon
        phaseNear(f, 0.25)   -> LunarPhase.FirstQuarter
        phaseNear(f, 0.50)   -> LunarPhase.FullMoon
        phaseNear(f, 0.75)   -> LunarPhase.LastQuarter
        f < 0.25             -> LunarPhase.WaxingCrescent
        f < 0.50             -> LunarPhase.WaxingGibbous
        f < 0.75             -> LunarPhase.WaningGibbous
        else                 -> LunarPhase.WaningCrescent
    }
}

private fun phaseNear(f: Double, target: Double, margin: Double = 0.06) =
    abs(f - target) < margin
