/*
 * Lists every catalogue ritual from `SleepRitualSetupViewModel` state. Selected rituals show their
 * run number and a duration ruler under their card. Taps and ruler changes go straight to the view
 * model. Messages the view model emits on its `message` flow are shown as toasts for as long as
 * this screen is composed. The cards reuse `RitualStepCard` from the home page, with the selected
 * flag and order filled in per item.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.DurationRulerPicker
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors

/**
 * This uses the same background as the other ritual pages.
 */
private val RitualSetupBg = SleepImmersiveColors.IntroBackground

/**
 * The whole catalogue; a tap adds or removes a ritual (1 to 3 kept, the order of choice is the run
 * order) and each chosen one gets its own minutes. Changes are saved at once.
 */
@Composable
fun SleepRitualSetupRoute(
    onBack: () -> Unit,
    viewModel: SleepRitualSetupViewModel = hiltViewModel(),
) {
    // `state` holds both the full catalogue (`allItems`) and the lookups for selection and order
    // used per row.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current

    // Keyed on the view model, so a single collector runs for the whole time this screen is
    // composed and is cancelled when it leaves. Each emitted message becomes one toast.
    LaunchedEffect(viewModel) {
        viewModel.message.collect { toastController.show(it) }
    }

    RememberSystemBarStyle(SystemBarState.default(RitualSetupBg))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RitualSetupBg)
            .navigationBarsPadding(),
    ) {
        SleepPageTopBar(
            title = "设置睡前仪式",
            onBack = onBack,
            contentColor = SleepImmersiveColors.TextStrong,
        )
        // The limit in the text is read from `SleepRitualCatalog.MAX_SELECTED_COUNT`, so it
        // follows that constant.
        Text(
            text = "最多选择 ${SleepRitualCatalog.MAX_SELECTED_COUNT} 个，按选择顺序依次进行。",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = SleepImmersiveColors.TextWeak,
            style = MaterialTheme.typography.bodyMedium,
        )
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The loop runs over the catalogue, not the selection. Cards therefore stay in
            // catalogue order, while the number on each card gives the run order. Keys by `code`
            // must be unique within the catalogue.
            items(state.allItems, key = { it.code }) { item ->
                // The selected copy carries the chosen minutes; the catalogue copy its default.
                val selectedItem = state.selectedItem(item.code)
                Column {
                    // An item that is not selected gets order 0, which hides the number in
                    // `RitualStepCard`, and `selected = false` gives it the plainer surface.
                    RitualStepCard(
                        order = state.selectedOrder(item.code) ?: 0,
                        item = selectedItem ?: item,
                        onClick = { viewModel.onItemClick(item) },
                        selected = selectedItem != null,
                    )
                    if (selectedItem != null) {
                        // The ruler appears only under selected rituals. It is bounded by the
                        // catalogue's minimum and maximum minutes, and each change is sent to the
                        // view model with the catalogue item.
                        DurationRulerPicker(
                            selectedMinutes = selectedItem.durationMinutes,
                            onMinutesChange = { minutes -> viewModel.onDurationMinutesChange(item, minutes) },
                            modifier = Modifier.padding(top = 8.dp),
                            minMinutes = SleepRitualCatalog.MIN_DURATION_MINUTES,
                            maxMinutes = SleepRitualCatalog.MAX_DURATION_MINUTES,
                            textColor = SleepImmersiveColors.TextStrong,
                            backgroundColor = SleepImmersiveColors.Surface,
                        )
                    }
                }
            }
        }
    }
}
