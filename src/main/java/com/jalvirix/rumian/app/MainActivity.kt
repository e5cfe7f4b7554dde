/*
 * Hosts the app's single activity. It reads the sleep-report extras from the launching intent and
 * builds an edge-to-edge Compose UI in the day theme, with a system bar controller provided to
 * everything below it. All content sits behind privacy consent. Agreeing records consent, starts
 * the privacy-sensitive runtime and shows the app, while rejecting revokes consent and closes the
 * activity. The authorized content starts icon font sync at once and sound sync only after the
 * first frame plus a delay, then renders AppRoot with the synced icon font.
 */
package com.jalvirix.rumian.app

import android.os.Build
import android.os.Bundle
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.app.sync.IconfontStartupViewModel
import com.jalvirix.rumian.app.sync.SoundSyncViewModel
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.core.ui.systembar.LocalSystemBarsController
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.systembar.SystemBarsController
import com.jalvirix.rumian.core.ui.systembar.SystemBarsHost
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.SleepTheme
import com.jalvirix.rumian.core.ui.theme.SleepThemeMode
import com.jalvirix.rumian.feature.auth.PrivacyConsentGateScreen
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    companion object {
        /**
         * Intent extra keys read in onCreate; they are internal so other code in the module can
         * build launch intents with the same names.
         */
        internal const val EXTRA_OPEN_SLEEP_REPORT_ID = "extra_open_sleep_report_id"
        internal const val EXTRA_SLEEP_REPORT_TOO_SHORT_DURATION_MINUTES = "extra_sleep_report_too_short_duration_minutes"
        internal const val EXTRA_SLEEP_REPORT_TOO_SHORT_MIN_MINUTES = "extra_sleep_report_too_short_min_minutes"
    }

    @Inject
    lateinit var privacyConsentManager: PrivacyConsentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The contrast-enforcement flags exist from API 29 onward, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        // The default -1 and the takeIf turn a missing, zero or negative id into null, for example
        // 0 becomes null, so no report is requested.
        val initialReportId = intent
            ?.getLongExtra(EXTRA_OPEN_SLEEP_REPORT_ID, -1L)
            ?.takeIf { it > 0L }
        // Here 0 passes the check and only a missing extra (default -1) or a negative value
        // becomes null.
        val initialTooShortDurationMinutes = intent
            ?.getIntExtra(EXTRA_SLEEP_REPORT_TOO_SHORT_DURATION_MINUTES, -1)
            ?.takeIf { it >= 0 }
        // The elvis gives the same fallback of 20 when the activity has no intent at all.
        val initialTooShortMinMinutes = intent
            ?.getIntExtra(EXTRA_SLEEP_REPORT_TOO_SHORT_MIN_MINUTES, 20)
            ?: 20
        setContent {
            SleepTheme(mode = SleepThemeMode.Day, dynamicColor = false) {
                val tokens = LocalSleepTokens.current
                // Keyed on the background token, so a new controller with a fresh default state
                // replaces the old one only when that color changes.
                val systemBarsController = remember(tokens.bg0) {
                    SystemBarsController(
                        initialState = SystemBarState.default(tokens.bg0),
                    )
                }
                val activity = this@MainActivity
                CompositionLocalProvider(LocalSystemBarsController provides systemBarsController) {
                    SystemBarsHost(
                        activity = activity,
                        controller = systemBarsController,
                    )
                    // Consent is read from the manager when the state is first created; afterwards
                    // it changes only through onAgree.
                    var hasConsent by remember { mutableStateOf(privacyConsentManager.hasUserConsent()) }
                    if (!hasConsent) {
                        PrivacyConsentGateScreen(
                            onAgree = {
                                privacyConsentManager.grantUserConsent()
                                (application as? SleepApp)?.startPrivacySensitiveRuntime()
                                hasConsent = true
                            },
                            onReject = {
                                privacyConsentManager.revokeUserConsent()
                                finish()
                            },
                        )
                    } else {
                        AuthorizedAppContent(
                            initialReportId = initialReportId,
                            initialTooShortDurationMinutes = initialTooShortDurationMinutes,
                            initialTooShortMinMinutes = initialTooShortMinMinutes,
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun AuthorizedAppContent(
        initialReportId: Long?,
        initialTooShortDurationMinutes: Int?,
        initialTooShortMinMinutes: Int,
    ) {
        val iconfontVm: IconfontStartupViewModel = hiltViewModel()
        var enableDeferredSync by remember { mutableStateOf(false) }
        // Keyed on Unit, so icon font sync runs once when this content enters composition.
        LaunchedEffect(Unit) { iconfontVm.sync() }
        // Wait for the first frame plus a short delay before starting the heavier sync work.
        LaunchedEffect(Unit) {
            // Suspends until the next frame is produced, so the 1200 ms delay counts from after
            // the first frame.
            withFrameNanos { }
            delay(1200L)
            enableDeferredSync = true
        }
        // The host joins the composition only after the flag flips, so its own LaunchedEffect
        // starts sound sync once.
        if (enableDeferredSync) {
            DeferredStartupSyncHost()
        }
        val iconFontFamilyState = iconfontVm.fontFamily.collectAsStateWithLifecycle()
        // Reading the state value here makes font updates recompose the provider and reach all
        // descendants.
        CompositionLocalProvider(LocalIconFontFamily provides iconFontFamilyState.value) {
            AppRoot(
                initialSleepReportId = initialReportId,
                initialSleepReportTooShortDurationMinutes = initialTooShortDurationMinutes,
                initialSleepReportTooShortMinMinutes = initialTooShortMinMinutes,
            )
        }
    }

    @Composable
    private fun DeferredStartupSyncHost() {
        val soundSyncVm: SoundSyncViewModel = hiltViewModel()
        LaunchedEffect(Unit) { soundSyncVm.sync() }
    }

    /**
     * Replaces what getIntent returns; the extras passed to AppRoot were read once in onCreate and
     * are not read again here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }
}
