package com.jalvirix.rumian.core.ui.theme

import androidx.compose.material3.Typography

/**
 * Material 3's default type scale; screens adjust weight and size per use with copy().
 */
val SleepTypography = Typography()
