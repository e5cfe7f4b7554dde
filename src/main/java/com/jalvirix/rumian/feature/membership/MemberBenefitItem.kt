package com.jalvirix.rumian.feature.membership

import androidx.compose.ui.graphics.Color

/**
 * File-private: only declarations in this same file can use it.
 */
private data class MemberBenefitItem(
    val iconText: String,
    val title: String,
    val description: String,
    val accentColor: Color
)
