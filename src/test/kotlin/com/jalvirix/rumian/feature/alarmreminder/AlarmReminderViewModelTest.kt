/*
 * Exercises the reminder screen's view model end to end inside MainActivity against the stub
 * backend: a nap reminder is added, synced to the server and scheduled through AlarmManager, its
 * alarm fires and posts a notification, then its hour is edited, it is disabled and it is deleted.
 * The server's reminder list is read live, and each step waits for both the server and local state
 * before acting again. Every wait idles the main looper so the view model's coroutines get to run.
 */
package com.jalvirix.rumian.feature.alarmreminder

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import org.robolectric.shadows.ShadowLooper
import com.jalvirix.rumian.testing.viewModel
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReminderViewModelTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    // Coroutines resume on the main looper, so it is idled while waiting.
    private fun await(condition: () -> Boolean) = compose.awaitTrue { ShadowLooper.idleMainLooper(); condition() }

    @Test
    fun aReminderIsAddedSyncedScheduledNotifiedEditedToggledAndDeleted() {
        val app = compose.activity.application
        // Without this permission the fired alarm's notification could not be seen in the shadow's
        // list.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Filtering by the reminder action leaves out any other alarms the app schedules.
        val reminderAlarms = {
            alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == AlarmReminderScheduler.ACTION_DAILY_REMINDER }
        }
        val reminders = backend.server.store.reminders
        // Use without login, agreement ticked: the server hands out a guest session.
        compose.enterWithServerGuest(backend.server)
        val vm = compose.viewModel<AlarmReminderViewModel>()

        // No hour is set, so the check for hour 13 relies on the default a new nap reminder is
        // given.
        vm.onAddClick()
        vm.onEditTypeChange(AlarmReminderType.NAP_REMINDER)
        vm.onEditSave()
        await { reminders.any { it.type == "NAP_REMINDER" && it.hour == 13 && it.enabled } }
        await { vm.uiState.value.settings.singleOrNull()?.serverId != null }
        // single() fails if the add scheduled no alarm or more than one.
        val alarm = reminderAlarms().single()
        val trigger = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(13 to 0, trigger.get(Calendar.HOUR_OF_DAY) to trigger.get(Calendar.MINUTE))

        // The alarm fires: the receiver posts the reminder and schedules the next one.
        alarms.fireAlarm(alarm)
        // Idling the main looper runs the receiver's work before notifications and alarms are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // The title string is the nap reminder's notification title.
        assertTrue(posted.any { it.extras.getString("android.title") == "准备小憩了" })
        // Still exactly one alarm: the fired one has been replaced by the next occurrence.
        assertEquals(1, reminderAlarms().size)

        vm.onEditClick(vm.uiState.value.settings.single())
        vm.onEditHourChange(7)
        vm.onEditSave()
        // Each step waits until the server's reply is stored: a reply stored later would schedule or restore it again.
        val synced = { AlarmReminderLocalStore(app).dirtyClientIds().isEmpty() }
        await { reminders.singleOrNull()?.hour == 7 && synced() }

        vm.onToggle(vm.uiState.value.settings.single(), false)
        await { reminders.single().enabled.not() && synced() }
        // Once the disable is synced, no reminder alarm remains.
        assertTrue(reminderAlarms().isEmpty())

        vm.onEditClick(vm.uiState.value.settings.single())
        vm.onDeleteEditing()
        // The delete has to clear both the server's list and the screen's settings.
        await { reminders.isEmpty() && vm.uiState.value.settings.isEmpty() }
    }
}
