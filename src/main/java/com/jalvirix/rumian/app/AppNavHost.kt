package com.jalvirix.rumian.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppNavGraph

/**
 * The Scaffold body: the app graph inset by the Scaffold padding. onGraphReady fires once the graph
 * is set, which lets AppRoot start its redirects, the launch report link and interruption
 * navigation.
 */
@Composable
internal fun AppNavHost(
    navController: NavHostController,
    initialStartDestination: String,
    onGraphReady: () -> Unit,
    contentPadding: PaddingValues,
) {
    AppNavGraph(
        navController = navController,
        startDestination = initialStartDestination,
        modifier = Modifier.padding(contentPadding),
        onGraphReady = onGraphReady,
    )
}
