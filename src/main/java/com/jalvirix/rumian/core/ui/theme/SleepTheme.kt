/*
 * Chooses between a day and a night look and themes the UI with it. The choice comes from the
 * mode: the system dark flag, the current or fixed hour, or a forced day or night. It selects one
 * of two token palettes, builds a Material3 color scheme from it, or a dynamic scheme on Android
 * 12+ when asked, and wraps the content in MaterialTheme. The resolved visuals, the tokens and
 * fixed spacing, radii, elevation and size sets are provided as composition locals, so they can
 * only be read below SleepTheme.
 */
package com.jalvirix.rumian.core.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import java.time.LocalTime

/**
 * Holds current sleep visuals for LocalSleepVisuals.
 * Consumers should prefer MaterialTheme.colorScheme.
 */
data class SleepVisuals(
    val hour: Int,
    val isNight: Boolean
)

/**
 * Default seen by readers outside any SleepTheme: hour 12, treated as day.
 */
val LocalSleepVisuals = compositionLocalOf { SleepVisuals(12, false) }

val LogoBackgroundBlack = Color(0xFF010101)

/**
 * Appears in both palettes with white in the next slot; the night palette swaps the two, so one
 * slot is logo black by day and white by night.
 */
val BrandPrimary = LogoBackgroundBlack

// Token palette for daytime, passed positionally in SleepTokens' declaration order.
private val SleepTokensDay = SleepTokens(
    Color(0xFFF3F5FA),
    Color(0xFFF7F8FC),
    Color(0xFFFBFCFE),
    Color(0xFFFFFFFF),
    Color(0xFFFCFCFE),
    Color(0xFFF0F2F7),
    Color(0xFFFFFFFF),
    Color(0xFFEAEDF4),
    Color(0xFF171A24),
    Color(0xFF626979),
    Color(0xFF969DAC),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0x1F171A24),
    Color(0x12171A24),
    Color(0x0F171A24),
    Color(0xFF171A24),
    Color(0x99090B12),
    BrandPrimary,
    Color.White,
    Color(0xFFE9EAED),
    BrandPrimary,
    Color(0xFF279A5B),
    Color(0xFFE8F7EF),
    Color(0xFFC47A16),
    Color(0xFFFFF3DF),
    Color(0xFFC34B5B),
    Color(0xFFFFE9ED),
    Color(0xFF3974C6),
    Color(0xFFEAF2FF),
    Color(0xFFE3E6ED),
    Color(0xFF989EAA),
    BrandPrimary,
    Color(0xFF737A89)
)

// Token palette for nighttime, same positional order as SleepTokensDay.
private val SleepTokensNight = SleepTokens(
    Color(0xFF090A0F),
    Color(0xFF0E1017),
    Color(0xFF131620),
    Color(0xFF171A24),
    Color(0xFF1E2230),
    Color(0xFF272C3B),
    Color(0xFF222635),
    Color(0xFF11131B),
    Color(0xFFF5F6FA),
    Color(0xFFB0B6C4),
    Color(0xFF7E8594),
    Color(0xFF171A24),
    Color(0xFFFFFFFF),
    Color.White.copy(alpha = 0.16f),
    Color.White.copy(alpha = 0.09f),
    Color.White.copy(alpha = 0.07f),
    Color.White,
    Color(0xCC04050A),
    Color.White,
    BrandPrimary,
    Color.White.copy(alpha = 0.14f),
    Color.White,
    Color(0xFF63D493),
    Color(0xFF173D2A),
    Color(0xFFF0B35F),
    Color(0xFF47331A),
    Color(0xFFFF8998),
    Color(0xFF4A2028),
    Color(0xFF8AB8FF),
    Color(0xFF203451),
    Color(0xFF303544),
    Color(0xFF7E8594),
    Color.White,
    Color(0xFF8F96A5)
)

/**
 * Readers outside SleepTheme get the day palette.
 */
val LocalSleepTokens: ProvidableCompositionLocal<SleepTokens> = compositionLocalOf { SleepTokensDay }

@Composable
private fun rememberSleepVisuals(useFixedHour: Boolean, hour: Int): SleepVisuals {
    // The wall clock is read only when this recomposes and is not observed, so crossing an hour
    // boundary does not by itself change the theme.
    val h = if (useFixedHour) hour else LocalTime.now().hour
    // Night is any hour outside 5..18 inclusive: 18 is day, while 19 and 4 are night; the default
    // fixed hour 22 gives night.
    val isNight = !(h in 5..18)
    // Keyed on h alone, because isNight is derived only from h.
    return remember(h) { SleepVisuals(hour = h, isNight = isNight) }
}

/**
 * App theme entry point.
 *
 * When [dynamicColor] is enabled and we're on Android 12+, a Context-derived dynamic
 * color scheme (dynamicDark/LightColorScheme) is used instead of the token-based one.
 */
@Composable
fun SleepTheme(
    /** Visual mode: "日/夜" preference. */
    mode: SleepThemeMode = SleepThemeMode.FollowTime,
    /** Fallback for FollowSystem. */
    darkTheme: Boolean = isSystemInDarkTheme(),
    /** Dynamic color on Android 12+; off by default. */
    dynamicColor: Boolean = false,
    /** Debug/preview: fixed hour ("时") to emulate a specific time. 0..23 */
    useFixedHour: Boolean = false,
    hour: Int = 22,
    content: @Composable () -> Unit,
) {
    val ctx = LocalContext.current

    val visuals = rememberSleepVisuals(useFixedHour, hour)

    // darkTheme is consulted only for FollowSystem; the clock-based visuals are still computed in
    // every mode so their hour can be provided.
    val effectiveIsNight = when (mode) {
        SleepThemeMode.FollowSystem -> darkTheme
        SleepThemeMode.FollowTime -> visuals.isNight
        SleepThemeMode.Day -> false
        SleepThemeMode.Night -> true
    }

    // Keeps the real or fixed hour but replaces isNight with the mode's result, so
    // LocalSleepVisuals can disagree with the clock, e.g. mode Day at hour 22 gives hour 22 with
    // isNight false.
    val effectiveVisuals = remember(visuals.hour, effectiveIsNight) {
        visuals.copy(isNight = effectiveIsNight)
    }

    // The tokens follow effectiveIsNight even when a dynamic scheme replaces the Material colors,
    // so LocalSleepTokens and MaterialTheme.colorScheme can come from different sources.
    val tokens = if (effectiveIsNight) SleepTokensNight else SleepTokensDay

    // Built on every pass, even when the dynamic branch below discards it.
    val baseScheme = if (effectiveIsNight) buildSleepDarkScheme(tokens) else buildSleepLightScheme(tokens)

    // VERSION_CODES.S is API 31; below it dynamicColor has no effect and the token scheme is used.
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (effectiveIsNight) dynamicDarkColorScheme(ctx) else dynamicLightColorScheme(ctx)
    } else {
        baseScheme
    }

    // Spacing, radii, elevations, icon sizes and component sizes are default-constructed and do
    // not depend on day or night.
    CompositionLocalProvider(
        LocalSleepVisuals provides effectiveVisuals,
        LocalSleepTokens provides tokens,
        LocalSleepSpacing provides SleepSpacing(),
        LocalSleepRadii provides SleepRadii(),
        LocalSleepElevations provides SleepElevations(),
        LocalSleepIconSizes provides SleepIconSizes(),
        LocalSleepComponentSizes provides SleepComponentSizes(),
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = SleepShapes,
            typography = SleepTypography,
            content = content
        )
    }
}

/**
 * Maps semantic tokens onto Material roles: info becomes secondary, warning becomes tertiary,
 * danger becomes error, and every container's content color is textStrong. Light uses bg1 for
 * background and surface2 for surfaceVariant.
 */
private fun buildSleepLightScheme(t: SleepTokens): ColorScheme = lightColorScheme(
    primary = t.primary,
    onPrimary = t.onPrimary,
    primaryContainer = t.primaryContainer,
    onPrimaryContainer = t.onPrimaryContainer,

    secondary = t.info,
    onSecondary = t.textInverse,
    secondaryContainer = t.infoContainer,
    onSecondaryContainer = t.textStrong,

    tertiary = t.warning,
    onTertiary = t.textInverse,
    tertiaryContainer = t.warningContainer,
    onTertiaryContainer = t.textStrong,

    background = t.bg1,
    onBackground = t.textStrong,
    surface = t.surface0,
    onSurface = t.textStrong,

    surfaceVariant = t.surface2,
    onSurfaceVariant = t.textWeak,

    error = t.danger,
    onError = t.textInverse,
    errorContainer = t.dangerContainer,
    onErrorContainer = t.textStrong,

    outline = t.stroke,
    outlineVariant = t.strokeSubtle,

    scrim = t.scrim
)

/**
 * Same mapping as the light builder except background uses bg0 and surfaceVariant uses surface1;
 * unmapped roles take darkColorScheme defaults.
 */
private fun buildSleepDarkScheme(t: SleepTokens): ColorScheme = darkColorScheme(
    primary = t.primary,
    onPrimary = t.onPrimary,
    primaryContainer = t.primaryContainer,
    onPrimaryContainer = t.onPrimaryContainer,

    secondary = t.info,
    onSecondary = t.textInverse,
    secondaryContainer = t.infoContainer,
    onSecondaryContainer = t.textStrong,

    tertiary = t.warning,
    onTertiary = t.textInverse,
    tertiaryContainer = t.warningContainer,
    onTertiaryContainer = t.textStrong,

    background = t.bg0,
    onBackground = t.textStrong,
    surface = t.surface0,
    onSurface = t.textStrong,

    surfaceVariant = t.surface1,
    onSurfaceVariant = t.textWeak,

    error = t.danger,
    onError = t.textInverse,
    errorContainer = t.dangerContainer,
    onErrorContainer = t.textStrong,

    outline = t.stroke,
    outlineVariant = t.strokeSubtle,

    scrim = t.scrim
)
