/*
 * Wraps the alarm reminder screen as a navigation destination whose back action pops the current
 * entry off the shared controller's back stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderRoute

/**
 * 提醒闹钟页；返回时弹出回退栈。
 */
internal class AlarmReminderDestination(
    private val navController: NavHostController,
) {
    /**
     * Takes the animation scope and back-stack entry as parameters, but reads neither.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AlarmReminderRoute(onBack = { navController.popBackStack() })
    }
}
