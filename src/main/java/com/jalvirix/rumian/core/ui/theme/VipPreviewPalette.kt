package com.jalvirix.rumian.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Fixed colours of the VIP preview sheets (sound and official-mix previews). They do not follow
 * day and night: the sheet is light, its header strip dark with warm gold text. header is
 * translucent, since the official-mix sheet also uses it as its scrim.
 */
object VipPreviewPalette {
    val header = Color(0xCC2A2320)
    val headerSoft = Color(0xFF4A3B30)
    val metaStrong = Color(0xFFF4D7A6)
    val metaWeak = Color(0xB3FFFFFF)
    val sheet = Color(0xFFFFFFFF)
    val text = Color(0xFF3A322B)
    val textStrong = Color(0xFF1E1A16)
    val textWeak = Color(0xFF6E655C)
    val textMuted = Color(0xFFA1988E)
    val accent = Color(0xFFC8924E)
    val accentStrong = Color(0xFF9A6626)
    val progressStart = Color(0xFFF3D19C)
    val progressEnd = Color(0xFFC8924E)
    val track = Color(0xFFF2ECE4)
    val mediaScrim = Color(0x73000000)
    val closeSurface = Color(0xFFFFFFFF)
    val closeIcon = Color(0xFF3A322B)
    val divider = Color(0xFFE6DED4)
}
