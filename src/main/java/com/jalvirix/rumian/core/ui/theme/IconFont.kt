package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

import java.io.File

/**
 * 图标字体的全局 [FontFamily] 插槽，未提供时默认为 null。
 */
val LocalIconFontFamily = compositionLocalOf<FontFamily?> { null }

/** 把字体文件包装成 [FontFamily] 的便利构建器。 */
fun buildIconFontFamilyFromFile(file: File): FontFamily = FontFamily(Font(file))
