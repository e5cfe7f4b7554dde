/*
 * Converts an icon-font code written as text into the glyph string to draw.
 */
package com.jalvirix.rumian.core.ui.theme

fun decodeIconfontCode(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return ""
    if (trimmed.length == 1) return trimmed

    val lower = trimmed.lowercase()
    // "&#x" entity form, with the trailing semicolon optional; empty or invalid hex gives "".
    if (lower.startsWith("&#x")) {
        val hex = lower.removePrefix("&#x").removeSuffix(";")
        return hexToChar(hex)
    }

    // Bare hex of 3 to 6 digits is read as a code point; any other text is returned unchanged.
    if (trimmed.length in 3..6 && trimmed.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
        return hexToChar(trimmed)
    }

    return trimmed
}

private fun hexToChar(hex: String): String {
    return runCatching { String(Character.toChars(hex.toInt(16))) }.getOrDefault("")
}
