package com.jalvirix.rumian.testing

import android.Manifest
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.app.SleepApp
import com.jalvirix.rumian.app.SleepApp_HiltComponents
import com.jalvirix.rumian.core.database.AppDatabase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** Leaves the login screen by "use without login" with the agreement unticked: guest access saved locally only. */
fun AppRule.enterAsGuest() {
    waitUntil(10_000) { onAllNodes(hasText("不登录直接使用")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("不登录直接使用").performClick()
    waitUntil(10_000) { onAllNodes(hasText("不登录直接使用")).fetchSemanticsNodes().isEmpty() }
}

/** Grants the night's microphone and notifications and hides the placement guide, then enters as a guest, ready to record sleep. */
fun AppRule.enterAsGuestReadyToSleep() {
    val app = activity.application
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    app.getSharedPreferences("sleep_start_guide_prefs", Context.MODE_PRIVATE).edit().putBoolean("hide_sleep_start_guide", true).commit()
    enterAsGuest()
}

/** A view model as the activity's Hilt factory builds it. */
inline fun <reified T : ViewModel> AppRule.viewModel(): T = ViewModelProvider(activity)[T::class.java]

/** The app's Hilt singleton component. */
val AppRule.singletons: SleepApp_HiltComponents.SingletonC
    get() = (activity.application as SleepApp).generatedComponent() as SleepApp_HiltComponents.SingletonC

/**
 * Waits until [condition] holds. waitUntil alone only sleeps between checks; this also runs the main
 * looper, with its clock moving along, so main-thread coroutines (view models, playback) and their
 * delays go on.
 */
fun AppRule.awaitTrue(timeoutMs: Long = 15_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
    ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
    condition()
}

/**
 * Moves an open session's start back to [start]. The app writes whole session rows back when its
 * playback or alarm changes, and one it read earlier would undo this, so it writes until the start holds.
 */
fun AppRule.backdateSession(db: AppDatabase, sessionId: Long, start: Long) = awaitTrue {
    val current = runBlocking { db.sleepSessionDao().getById(sessionId) }!!
    if (current.startTimeMillis != start) {
        runBlocking { db.sleepSessionDao().update(current.copy(startTimeMillis = start, userStartTimeMillis = start, monitorStartTimeMillis = start)) }
    }
    Thread.sleep(200)
    ShadowLooper.idleMainLooper()
    current.startTimeMillis == start && runBlocking { db.sleepSessionDao().getById(sessionId) }!!.startTimeMillis == start
}
