package com.jalvirix.rumian.feature.membership

import androidx.compose.ui.graphics.Color

/**
 * One entry of the member benefit list on the member pay page.
 */
internal data class MemberBenefitItem(
    val iconText: String,
    val title: String,
    val description: String,
    val accentColor: Color
)
