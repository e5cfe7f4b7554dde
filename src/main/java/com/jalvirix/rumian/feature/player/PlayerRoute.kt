/*
 * Connects the player screen to navigation. It passes the route arguments to the view model when
 * the screen is entered and turns one-off view-model effects into a login navigation or a toast.
 * Before leaving by back or upgrade, it stops or pauses any active content preview.
 */
package com.jalvirix.rumian.feature.player

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalvirix.rumian.feature.player.screen.PlayerScreen
import kotlinx.coroutines.launch

@Composable
fun PlayerRoute(
    type: String,
    id: Long,
    playlistId: Long?,
    startIndex: Int?,
    onBack: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToMemberPay: () -> Unit,
    viewModel: PlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyed on all four arguments, so onEnter runs again whenever any of them changes, not only on
    // first composition.
    LaunchedEffect(type, id, playlistId, startIndex) {
        viewModel.onEnter(type, id, playlistId, startIndex)
    }

    // Keyed on Unit, so one collector starts with this route and lasts while it stays composed.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                PlayerUiEffect.NavigateToLogin -> onNavigateToLogin()
                is PlayerUiEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Shared by the system back gesture and the screen's back button
    val handleBack: () -> Unit = {
        scope.launch {
            // Runs inside the launched coroutine before onBack, so navigation only happens after
            // the stop call returns.
            viewModel.stopContentPreviewIfActive()
            onBack()
        }
    }

    BackHandler(onBack = handleBack)

    PlayerScreen(
        hidden = false,
        onBack = handleBack,
        onUpgradeClick = {
            scope.launch {
                // The upgrade path only pauses the preview, unlike back, which stops it, and opens
                // member pay afterwards.
                viewModel.pauseContentPreviewIfActive()
                onNavigateToMemberPay()
            }
        },
        viewModel = viewModel,
    )
}
