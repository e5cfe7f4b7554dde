package com.jalvirix.rumian.feature.sleep.record

import com.jalvirix.rumian.core.ui.components.ToastController

/**
 * Routes each setup effect: navigation calls the supplied callback, and a toast effect shows its
 * message through the toast controller.
 */
internal fun handleSleepRecordSetupEffect(
    effect: SleepRecordSetupEffect,
    onNavigateToSleep: () -> Unit,
    toastController: ToastController,
) {
    when (effect) {
        SleepRecordSetupEffect.NavigateToSleep -> onNavigateToSleep()
        is SleepRecordSetupEffect.ShowToast -> toastController.show(effect.message)
    }
}
