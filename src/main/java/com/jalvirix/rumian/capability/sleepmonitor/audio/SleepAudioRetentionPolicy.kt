package com.jalvirix.rumian.capability.sleepmonitor.audio

import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import java.io.File

internal fun SleepAudioEventEntity.clipFileSizeBytes(): Long {
    // A null or blank path counts as zero bytes.
    val path = clipFilePath?.trim()?.takeIf { it.isNotBlank() } ?: return 0L
    return try {
        // A missing file, a directory or any thrown error also yields 0.
        File(path).takeIf { it.exists() && it.isFile }?.length()?.coerceAtLeast(0L) ?: 0L
    } catch (_: Throwable) {
        0L
    }
}

/**
 * Returns an empty string, not null, when the key is absent.
 */
internal fun String?.sleepSoundTypeOrNull(): String =
    yamnetNoteValue("sleepType")?.uppercase()
        .orEmpty()

internal fun String?.yamnetIndexOrNull(): Int? = yamnetNoteValue("index")?.toIntOrNull()

/**
 * A zhLabel note wins over the catalog lookup by index.
 */
internal fun String?.yamnetZhLabelOrNull(index: Int?): String =
    yamnetNoteValue("zhLabel")
        ?: index?.let(YamnetLabelCatalog::zhLabelByIndex)
        .orEmpty()

internal fun String?.yamnetDisplayNameOrNull(): String =
    yamnetNoteValue("displayName").orEmpty()

/**
 * Entries are split on "|", ";" or newline. The key is matched case-insensitively and the first
 * match wins. Example: "index=3|sleepType='snore'" gives "snore" for sleepType. A blank value
 * gives null.
 */
private fun String?.yamnetNoteValue(key: String): String? {
    val entry = this?.trim()
        ?.takeIf { it.isNotBlank() }
        ?.split("|", ";", "\n")
        ?.asSequence()
        ?.map { it.trim() }
        ?.firstOrNull { it.startsWith("$key=", ignoreCase = true) }
        ?: return null
    return entry.substringAfter("=")
        .trim()
        .removeSurrounding("\"")
        .removeSurrounding("'")
        .takeIf { it.isNotBlank() }
}
