package com.jalvirix.rumian.core.ui.systembar

import androidx.compose.ui.graphics.Color

// Values last pushed to the window, so unchanged ones are not applied again.
internal class AppliedSystemBars {
    var edgeToEdgeInitialized = false
    /**
     * Null means nothing has been applied yet, so the first comparison always differs.
     */
    var darkStatusIcons: Boolean? = null
    var darkNavigationIcons: Boolean? = null
    var navigationBarColor: Color? = null
}
