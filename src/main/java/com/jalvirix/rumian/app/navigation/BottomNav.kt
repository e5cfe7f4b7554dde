package com.jalvirix.rumian.app.navigation

import com.jalvirix.rumian.core.ui.icon.AppIcons

/** 底栏三项：首页、发现、我的。 */
val bottomNavItems: List<BottomNavItem> = listOf(
    BottomNavItem(AppRoute.Home, AppIcons.homeSelected, AppIcons.home),
    BottomNavItem(AppRoute.Discover, AppIcons.discoverSelected, AppIcons.discover),
    BottomNavItem(AppRoute.Profile, AppIcons.mineSelected, AppIcons.mine),
)
