/*
 * Shows a modal bottom sheet for sharing to WeChat, with one action for a friend chat and one for
 * Moments. The caller owns visibility: nothing renders while visible is false, and the sheet never
 * hides itself, so onDismiss must set visible back to false. Tapping an action launches a
 * coroutine that calls WechatShareManager.share with the title, description and both cover
 * sources. On success the sheet is dismissed; on failure a Toast appears and the sheet stays open.
 * ShareAction is a stateless icon-and-label button used for both targets.
 */
package com.jalvirix.rumian.feature.share

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Circle fill passed to both actions through circleColor; ShareAction itself never reads this
 * value.
 */
private val WechatGreen = Color(0xFF07C160)

/**
 * 微信分享半屏：用 Material [ModalBottomSheet] 从底部弹起，遮罩点外收起。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WechatShareBottomSheet(
    visible: Boolean,
    title: String,
    description: String? = null,
    coverImageRef: ImageResourceRef? = null,
    /**
     * 封面图 URL，与 [coverImageRef] 一起交给 [WechatShareManager.share]。
     */
    coverUrl: String? = null,
    onDismiss: () -> Unit,
) {
    // This return comes before every remember call, so the sheet state and coroutine scope leave
    // composition whenever visible is false and are created fresh when it turns true again.
    if (!visible) return
    val context = LocalContext.current
    val tokens = LocalSleepTokens.current
    // Skipping the partially expanded state makes the sheet open straight to full height instead
    // of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    fun share(target: WechatShareTarget) {
        // The scope belongs to this composable, so a share still suspended when visible turns
        // false is cancelled with it.
        scope.launch {
            val result = WechatShareManager.share(
                context = context,
                title = title,
                description = description,
                target = target,
                coverImageRef = coverImageRef,
                coverUrl = coverUrl,
            )
            // Only a successful result closes the sheet, which leaves both actions available for
            // another try after a failure.
            if (result.isSuccess) {
                onDismiss()
            } else {
                // The fixed text is used when the failure carries no exception or the exception
                // has a null message.
                val message = result.exceptionOrNull()?.message ?: "微信分享失败，请稍后重试"
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Scrim taps, drag-down and back presses all arrive here and are only forwarded, so the sheet
    // stays on screen until the caller changes visible.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = LocalSleepRadii.current.xl, topEnd = LocalSleepRadii.current.xl),
        containerColor = tokens.surfaceElevated,
        scrimColor = tokens.scrim,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // The top padding is zero because the drag handle already sits above this column.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "分享到",
                color = tokens.textStrong,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(22.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The two actions differ only in icon, label and the WechatShareTarget value
                // passed to share.
                ShareAction(
                    icon = AppIcons.weChat,
                    label = "微信好友",
                    iconTint = Color.White,
                    circleColor = WechatGreen,
                    onClick = { share(WechatShareTarget.FRIEND) },
                )
                Spacer(Modifier.width(28.dp))
                ShareAction(
                    icon = AppIcons.weChatMoments,
                    label = "朋友圈",
                    iconTint = Color.White,
                    circleColor = WechatGreen,
                    onClick = { share(WechatShareTarget.MOMENTS) },
                )
            }
        }
    }
}

@Composable
private fun ShareAction(
    icon: Int,
    label: String,
    iconTint: Color,
    circleColor: Color,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // The fixed 76 dp width gives both actions the same tap area and centres each label under its
    // circle; indication = null turns off the ripple, and the interaction source is remembered so
    // it survives recomposition.
    Column(
        modifier = Modifier
            .width(76.dp)
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 56 dp circle with the 29 dp icon centred inside leaves a margin of about 13.5 dp on
        // each side.
        Box(
            modifier = Modifier
                .size(56.dp)
                .background(circleColor, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                resId = icon,
                contentDescription = label,
                size = 29.dp,
                tint = iconTint,
            )
        }
        Spacer(Modifier.height(9.dp))
        Text(
            text = label,
            color = tokens.textWeak,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
        )
    }
}
