/*
 * Shows the player's modal bottom sheet and makes sure every close animates the sheet away before
 * the caller hears about it. PlayerSheetScaffold owns the sheet state and builds one dismiss
 * lambda. The sheet's own dismiss request uses it, and content can reach it through
 * LocalPlayerSheetDismissAction. The body composable also restyles the hosting dialog window's
 * system bars. It finds that window by walking up the view parents, saves the window's previous
 * bar settings, and puts them back when it leaves composition or its keys change.
 */
package com.jalvirix.rumian.feature.player.sheet

import android.os.Build
import android.view.ViewParent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.launch

/**
 * The default is a no-op lambda, so content composed outside PlayerSheetScaffold can call it with
 * no effect.
 */
val LocalPlayerSheetDismissAction = compositionLocalOf<() -> Unit> { {} }

/**
 * 让底部抽屉所在的对话框窗口绘制到系统栏下方，离开组合时恢复原有设置。
 */
@Composable
fun ApplyBottomSheetDialogSystemBars(
    surfaceColor: Color,
    barColor: Color = surfaceColor,
    lightStatusBars: Boolean = false,
) {
    val view = LocalView.current
    // Luminance above 0.55 counts as a light bar and asks for dark navigation icons. For example,
    // white (luminance 1.0) gives true and black (0.0) gives false.
    val lightNavigationBars = barColor.luminance() > 0.55f

    // A change to any key disposes the previous run first, which restores the saved values, and
    // then applies the new ones.
    DisposableEffect(view, surfaceColor, barColor, lightStatusBars) {
        // If no ancestor provides a dialog window, nothing is changed and disposal has nothing to
        // undo.
        val dialogWindow = view.parent.findBottomSheetDialogWindowProvider()?.window
            ?: return@DisposableEffect onDispose {}
        val controller = WindowInsetsControllerCompat(dialogWindow, dialogWindow.decorView)
        // Bar colours are read only below API 35, matching the guarded writes below. On newer
        // versions they stay null, so onDispose skips restoring them.
        val previousStatusBarColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            dialogWindow.statusBarColor
        } else {
            null
        }
        val previousNavigationBarColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            @Suppress("DEPRECATION") dialogWindow.navigationBarColor
        } else {
            null
        }
        val previousLightStatusBars = controller.isAppearanceLightStatusBars
        val previousLightNavigationBars = controller.isAppearanceLightNavigationBars
        // Contrast enforcement exists only from API 29. The false stored on older versions is
        // never written back, because the restore uses the same version check.
        val previousStatusBarContrastEnforced = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialogWindow.isStatusBarContrastEnforced
        } else {
            false
        }
        val previousNavigationBarContrastEnforced = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialogWindow.isNavigationBarContrastEnforced
        } else {
            false
        }

        // Lets the dialog content extend under the system bars. The sheet passes zero
        // contentWindowInsets, and the body adds navigationBarsPadding itself.
        WindowCompat.setDecorFitsSystemWindows(dialogWindow, false)
        // The status bar becomes transparent so the sheet shows through, and the navigation bar
        // takes the surface colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            @Suppress("DEPRECATION")
            dialogWindow.statusBarColor = android.graphics.Color.TRANSPARENT
            @Suppress("DEPRECATION")
            dialogWindow.navigationBarColor = surfaceColor.toArgb()
        }
        // Disabling contrast enforcement stops the system from laying its own translucent scrim
        // over the chosen bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialogWindow.isStatusBarContrastEnforced = false
            dialogWindow.isNavigationBarContrastEnforced = false
        }
        // Status bar icon brightness follows the caller's flag, while navigation bar icon
        // brightness follows barColor's luminance.
        controller.isAppearanceLightStatusBars = lightStatusBars
        controller.isAppearanceLightNavigationBars = lightNavigationBars

        onDispose {
            previousStatusBarColor?.let { dialogWindow.statusBarColor = it }
            previousNavigationBarColor?.let { @Suppress("DEPRECATION") dialogWindow.navigationBarColor = it }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dialogWindow.isStatusBarContrastEnforced = previousStatusBarContrastEnforced
                dialogWindow.isNavigationBarContrastEnforced = previousNavigationBarContrastEnforced
            }
            controller.isAppearanceLightStatusBars = previousLightStatusBars
            controller.isAppearanceLightNavigationBars = previousLightNavigationBars
        }
    }
}

/**
 * Returns the first ancestor that implements DialogWindowProvider. It returns null when the chain
 * ends without one or when the receiver is null.
 */
private fun ViewParent?.findBottomSheetDialogWindowProvider(): DialogWindowProvider? {
    var current = this
    while (current != null) {
        if (current is DialogWindowProvider) return current
        current = current.parent
    }
    return null
}

/**
 * 底部抽屉通用脚手架：Header + 主体内容。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerSheetScaffold(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = LocalSleepTokens.current.surfaceElevated,
    headerColor: Color = containerColor,
    contentColor: Color = containerColor,
    trackColor: Color = contentColor,
    sheetMinHeight: Dp = PlayerSheetDefaults.MinHeight,
    sheetRadius: Dp = LocalSleepRadii.current.sheet,
    scrimColor: Color = LocalSleepTokens.current.scrim,
    showDragHandle: Boolean = true,
    horizontalPadding: Dp = PlayerSheetDefaults.HorizontalPadding,
    topPadding: Dp = PlayerSheetDefaults.TopPadding,
    bottomPadding: Dp = PlayerSheetDefaults.BottomPadding,
    skipPartiallyExpanded: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // While not visible, nothing is composed, so the sheet state is dropped. The next time it
    // becomes visible it starts from a fresh state. Setting visible to false removes the sheet
    // without the hide animation.
    if (!visible) return
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = skipPartiallyExpanded,
    )
    val coroutineScope = rememberCoroutineScope()
    // Wrapping onDismiss lets a coroutine that is already hiding the sheet still call the newest
    // callback if the caller recomposes mid-animation.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    // This one lambda serves both scrim taps or swipes and closes triggered from content, so both
    // paths animate before reporting.
    val dismissWithAnimation: () -> Unit = {
        coroutineScope.launch {
            PlayerSheetScaffoldDismissWithAnimation(currentOnDismiss, sheetState)
        }
    }

    // The zero content insets keep the sheet from padding for system bars itself. The body handles
    // the navigation bar inset after drawing its background.
    ModalBottomSheet(
        onDismissRequest = dismissWithAnimation,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = sheetRadius, topEnd = sheetRadius),
        containerColor = containerColor,
        scrimColor = scrimColor,
        dragHandle = if (showDragHandle) {
            { BottomSheetDefaults.DragHandle() }
        } else {
            // Passing null removes the drag handle slot entirely.
            null
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        modifier = modifier.fillMaxWidth(),
    ) {
        PlayerSheetScaffoldSheetContent(
            headerColor = headerColor,
            contentColor = contentColor,
            trackColor = trackColor,
            onDismiss = dismissWithAnimation,
            content = content,
            sheetMinHeight = sheetMinHeight,
            horizontalPadding = horizontalPadding,
            topPadding = topPadding,
            bottomPadding = bottomPadding,
        )
    }
}

/**
 * Plays the sheet's hide animation first, then reports the dismissal, so the caller's state
 * changes only after the sheet has left the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
private suspend fun PlayerSheetScaffoldDismissWithAnimation(
    onDismiss: State<() -> Unit>,
    sheetState: SheetState,
) {
    // hide suspends until the animation finishes. If the coroutine is cancelled first, for example
    // because the scope left composition, onDismiss is never reached.
    sheetState.hide()
    onDismiss.value()
}

/**
 * The sheet body: content can close the sheet through LocalPlayerSheetDismissAction, and the
 * dialog window draws under the system bars in the content colour.
 */
@Composable
private fun PlayerSheetScaffoldSheetContent(
    headerColor: Color,
    contentColor: Color,
    trackColor: Color,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    sheetMinHeight: Dp,
    horizontalPadding: Dp,
    topPadding: Dp,
    bottomPadding: Dp,
) {
    // The bars take contentColor, while trackColor only decides whether the navigation icons are
    // light or dark.
    ApplyBottomSheetDialogSystemBars(surfaceColor = contentColor, barColor = trackColor)
    CompositionLocalProvider(LocalPlayerSheetDismissAction provides onDismiss) {
        // The background comes before navigationBarsPadding, so headerColor also fills the area
        // behind the navigation bar. The inner padding sits inside that inset, and the minimum
        // height covers the whole column, inset included.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = sheetMinHeight)
                .background(headerColor)
                .navigationBarsPadding()
                .padding(
                    start = horizontalPadding,
                    end = horizontalPadding,
                    top = topPadding,
                    bottom = bottomPadding,
                ),
            content = content,
        )
    }
}
