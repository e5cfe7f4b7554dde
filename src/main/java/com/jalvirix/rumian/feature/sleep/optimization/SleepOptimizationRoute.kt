/*
 * Renders the sleep optimization checklist and swaps it for a full-screen video guide whenever the
 * `guide` state is set. Each row's done flag comes from `sleepOptimizationStatus`, which is
 * recomputed whenever `refreshTick` changes. Resume events, the notification permission result and
 * each close of a guide all lead to a fresh status. Rows whose check is not done start a settings
 * action or open the lock-recents guide. That guide plays a muted, looping raw video inside a
 * drawn phone frame, and its primary button records the confirmation before returning to the
 * checklist.
 */
package com.jalvirix.rumian.feature.sleep.optimization

import android.Manifest
import android.net.Uri
import android.os.Build
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RawRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared by the guide scaffold and by the system bar style set while a guide is shown, so the bars
 * and the page background match.
 */
private val GuideBg = Color(0xFF6A6A6A)
private val GuideText = Color.White
private val GuideSubText = Color.White.copy(alpha = .92f)

/**
 * Entry composable holding the screen's state: `refreshTick` drives status reloads and `guide`
 * picks which page is composed; `onBack` is used only by the checklist's top bar.
 */
@Composable
fun SleepOptimizationRoute(onBack: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val tokens = LocalSleepTokens.current
    val appName = stringResource(R.string.app_name)
    // Its value is never read for meaning; it only keys the `remember` that holds the status, so
    // each increment re-runs `sleepOptimizationStatus`.
    var refreshTick by remember { mutableIntStateOf(0) }
    // Null shows the checklist and non-null replaces the whole screen with that guide;
    // `rememberSaveable` keeps an open guide across configuration changes.
    var guide by rememberSaveable { mutableStateOf<OptimizationGuide?>(null) }
    // The callback ignores whether the permission was granted and just bumps the tick, so the
    // notification row re-reads the real state either way.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        refreshTick += 1
    }

    // Keyed on the owner and scope, so a new lifecycle owner disposes the old observer and
    // registers a fresh one.
    DisposableEffect(lifecycleOwner, scope) {
        var refreshJob: Job? = null
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Cancelling the previous burst first means quick repeated resumes restart one
                    // sequence instead of running several overlapping ones.
                    refreshJob?.cancel()
                    // Refresh the status right away and again after short delays
                    refreshJob = scope.launch {
                        refreshTick += 1
                        // The three increments land at about 0 ms, 250 ms and 1000 ms after
                        // resume, so a setting that reports its new value slightly late after
                        // returning from a system page is still picked up.
                        delay(250)
                        refreshTick += 1
                        delay(750)
                        refreshTick += 1
                    }
                }
                // Pending refreshes are dropped while the screen is paused; the next resume starts
                // a new sequence.
                Lifecycle.Event.ON_PAUSE -> refreshJob?.cancel()
                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        // Cancels any running burst and detaches the observer so neither outlives this
        // composition.
        onDispose {
            refreshJob?.cancel()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Copied into a local because `guide` is a delegated property and cannot be smart-cast inside
    // the `when`.
    val currentGuide = guide
    if (currentGuide != null) {
        // Composed only while a guide is open, so system back closes the guide instead of reaching
        // the caller's back handling.
        BackHandler { guide = null }
        RememberSystemBarStyle(
            SystemBarState.default(background = GuideBg)
        )
        when (currentGuide) {
            OptimizationGuide.LockRecents -> LockRecentsGuideScreen(
                appName = appName,
                onBack = { guide = null },
                onPrimaryClick = {
                    confirmLockRecents(context)
                    guide = null
                }
            )
        }
        // The early return skips the checklist entirely, including the status `remember` below.
        return
    }

    RememberSystemBarStyle(
        SystemBarState.default(background = tokens.bg1)
    )

    // Sitting after the early return, this is not composed while a guide is open, so closing a
    // guide computes the status anew even when the tick is unchanged.
    val status = remember(refreshTick) {
        sleepOptimizationStatus(context)
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = tokens.bg1
    ) {
        // Only the bottom and horizontal safe-drawing insets are applied here; the top inset is
        // not padded by this column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(tokens.bg1)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal
                    )
                )
        ) {
            SleepPageTopBar(title = "睡眠体验优化", onBack = onBack)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(tokens.bg1)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp)
                    .padding(top = 18.dp, bottom = 32.dp)
            ) {
                Text(
                    text = "为保证${appName}正常运行，按下面几步完成设置，可有效避免睡眠记录中断、闹钟不响、报告数据缺失等情况。",
                    color = tokens.textWeak,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(Modifier.height(26.dp))

                // Each row shows a check icon when its flag is true, otherwise a button running
                // its action.
                OptimizationSimpleRow(
                    title = "忽略电池优化",
                    description = "保证${appName}在后台正常运行",
                    done = status.ignoringBatteryOptimization,
                    actionText = "去设置",
                    onClick = { requestIgnoreBatteryOptimizationsSafely(context) }
                )
                Spacer(Modifier.height(36.dp))
                OptimizationSimpleRow(
                    title = "不限制后台运行",
                    description = "保证${appName}在后台正常运行",
                    done = status.backgroundRunningConfirmed,
                    actionText = "去设置",
                    onClick = { openBackgroundRunningSettings(context) }
                )
                Spacer(Modifier.height(36.dp))
                // Unlike the other rows, this action stays in the app and opens the video guide
                // instead of a system page.
                OptimizationSimpleRow(
                    title = "锁定后台任务",
                    description = "避免${appName}被系统或自己手动误清理",
                    done = status.lockRecentsConfirmed,
                    actionText = "怎么做",
                    onClick = { guide = OptimizationGuide.LockRecents }
                )
                Spacer(Modifier.height(36.dp))
                OptimizationSimpleRow(
                    title = "允许通知",
                    description = "让${appName}闹钟及时唤醒你",
                    done = status.notificationEnabled,
                    actionText = "去设置",
                    onClick = {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            openNotificationPermissionEntry(context) {
                                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        } else {
                            openNotificationSettings(context)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Lays out one checklist item at a fixed 38 dp height: the text column takes the width left over,
 * and the trailing slot holds either the check icon or the action button.
 */
@Composable
private fun OptimizationSimpleRow(
    title: String,
    description: String,
    done: Boolean,
    actionText: String,
    onClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    val visuals = LocalSleepVisuals.current
    // In night visuals the button uses the strong text color with inverse text instead of the
    // primary color pair.
    val actionBackground = if (visuals.isNight) tokens.textStrong else tokens.primary
    val actionTextColor = if (visuals.isNight) tokens.textInverse else tokens.onPrimary

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = title,
                color = tokens.textStrong,
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.Normal
                )
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = description,
                color = tokens.textWeak,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(Modifier.width(14.dp))

        // A done row shows no button, so a completed step can no longer be tapped from here.
        if (done) {
            DoneIcon()
        } else {
            ActionButton(
                text = actionText,
                background = actionBackground,
                textColor = actionTextColor,
                onClick = onClick
            )
        }
    }
}

/**
 * Fixed 16 dp check icon tinted with the theme's success color, labelled for accessibility.
 */
@Composable
private fun DoneIcon() {
    AppIcon(
        resId = AppIcons.approved,
        contentDescription = "已完成",
        size = 16.dp,
        tint = LocalSleepTokens.current.success
    )
}

/**
 * Pill-shaped action button: the 13 dp corner radius is half of the 26 dp height, which rounds the
 * ends fully, and `indication = null` removes the press ripple.
 */
@Composable
private fun ActionButton(
    text: String,
    background: Color,
    textColor: Color,
    onClick: () -> Unit
) {
    // Remembered so the same interaction source survives recompositions of the button.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 58.dp)
            .height(26.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(background)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Normal
            )
        )
    }
}

/**
 * Binds the lock-recents text, button label and the `R.raw.recents` clip to the generic video
 * guide scaffold.
 */
@Composable
private fun LockRecentsGuideScreen(
    appName: String,
    onBack: () -> Unit,
    onPrimaryClick: () -> Unit
) {
    VideoGuideScreenScaffold(
        pageTitle = "锁定后台任务",
        guideDescription = "从屏幕底部上滑，进入多任务后台，长按【${appName}】，点击锁定。",
        buttonText = "我知道了",
        onBack = onBack,
        onPrimaryClick = onPrimaryClick,
        mediaContent = { PhoneFrameVideo(rawResId = R.raw.recents, contentDesc = "锁定后台任务") }
    )
}

/**
 * Stacks the media, a centered description and a full-width primary button; `onBack` goes to the
 * top bar and `onPrimaryClick` only to the button.
 */
@Composable
private fun VideoGuideScreenScaffold(
    pageTitle: String,
    guideDescription: String,
    buttonText: String,
    onBack: () -> Unit,
    onPrimaryClick: () -> Unit,
    mediaContent: @Composable () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = GuideBg
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(GuideBg)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal
                    )
                )
        ) {
            SleepPageTopBar(
                title = pageTitle,
                onBack = onBack,
                contentColor = GuideText
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 26.dp, vertical = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(8.dp))
                // The slot is called with no size constraints of its own, so the media decides its
                // height, and a tall clip pushes the text and button down.
                mediaContent()
                Spacer(Modifier.height(24.dp))
                Text(
                    text = guideDescription,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = GuideSubText,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
                // The weighted spacer takes all remaining height, pinning the button to the bottom
                // of the padded column.
                Spacer(Modifier.weight(1f))

                val interactionSource = remember { MutableInteractionSource() }
                // Same pill style as the row buttons: the 24 dp radius is half of the 48 dp
                // height, and there is no ripple.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color.White)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onPrimaryClick
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = buttonText,
                        color = Color(0xFF1F2430),
                        style = MaterialTheme.typography.titleSmall
                    )
                }
            }
        }
    }
}

/**
 * Draws a 268 × 579 dp phone frame whose 6 dp and 5 dp padding forms the bezel; the inner 28 dp
 * clip sits inside the outer 34 dp one so the screen corners follow the frame.
 */
@Composable
private fun PhoneFrameVideo(
    @RawRes rawResId: Int,
    contentDesc: String
) {
    val context = LocalContext.current
    val videoUri = remember(rawResId) {
        Uri.parse("android.resource://${context.packageName}/$rawResId")
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .width(268.dp)
                .height(579.dp)
                .clip(RoundedCornerShape(34.dp))
                .background(Color(0xFF1A1A1A))
                .padding(horizontal = 6.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(28.dp))
                    .background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                // The factory runs once per view instance, so the URI and listeners are set a
                // single time.
                AndroidView(
                    factory = { ctx ->
                        VideoView(ctx).apply {
                            setVideoURI(videoUri)
                            // Playback starts only once the media is prepared: it is set to loop,
                            // muted via zero volume on both channels, and then started.
                            setOnPreparedListener { mp ->
                                mp.isLooping = true
                                mp.setVolume(0f, 0f)
                                start()
                            }
                            // Restarts playback from the completion callback whenever it fires.
                            setOnCompletionListener {
                                start()
                            }
                            // Exposes the guide title to accessibility services, since the video
                            // itself has no text.
                            contentDescription = contentDesc
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { videoView ->
                        if (!videoView.isPlaying) {
                            // `update` runs after creation and on later recompositions; it
                            // restarts the view if it has stopped, for example after the host was
                            // paused.
                            videoView.start()
                        }
                    }
                )
            }
        }
    }
}
