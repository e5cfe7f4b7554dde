package com.jalvirix.rumian.app.navigation

import androidx.annotation.DrawableRes

/** 底栏项（选中/未选图标）。 */
data class BottomNavItem(
    val route: AppRoute,
    @param:DrawableRes val iconResSelected: Int,
    @param:DrawableRes val iconResUnselected: Int,
)
