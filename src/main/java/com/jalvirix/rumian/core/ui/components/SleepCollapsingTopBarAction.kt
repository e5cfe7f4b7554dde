/*
 * Holds one top-bar action's icon, description, enabled flag (true by default) and click handler.
 */
package com.jalvirix.rumian.core.ui.components

data class SleepCollapsingTopBarAction(
    val icon: Int,
    val contentDescription: String,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
