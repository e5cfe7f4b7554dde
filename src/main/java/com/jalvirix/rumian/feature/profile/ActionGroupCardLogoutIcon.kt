/*
 * Draws the logout icon inside a row, as an image sized by the list entry of the shared icon
 * sizes.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.jalvirix.rumian.core.ui.theme.SleepIconSizes

internal class ActionGroupCardLogoutIcon(
    private val iconSizes: SleepIconSizes,
) {
    @Composable
    operator fun RowScope.invoke() {
        Image(
            painter = painterResource(ProfileDetailDrawables.logout),
            contentDescription = "退出登录",
            modifier = Modifier.size(iconSizes.list),
        )
    }
}
