/*
 * Decides which sleep sound events are kept, which stored ones are deleted to make room, which go
 * into a report and which are pruned across all sessions. Top-level helpers parse each event's
 * note into a sleep type, a class index and labels. RetentionItem combines those with confidence,
 * peak level, duration and clip size to produce a priority from 0 to 4 and a value score. evaluate
 * and evaluateMetadata compare a new event with a session's stored events and return a Decision
 * naming rows to delete. selectForReport and selectGlobalClipsToPrune rank stored events without
 * side effects; only deleteClipFile touches disk.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import java.io.File
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * Returns 0 when the path is null or blank, when the file is missing or not a regular file, or
 * when the check throws, so every byte budget sums only non-negative sizes.
 */
internal fun SleepAudioEventEntity.clipFileSizeBytes(): Long {
    val path = clipFilePath?.trim()?.takeIf { it.isNotBlank() } ?: return 0L
    return try {
        File(path).takeIf { it.exists() && it.isFile }?.length()?.coerceAtLeast(0L) ?: 0L
    } catch (_: Throwable) {
        0L
    }
}

/**
 * Never returns null: a missing sleepType entry gives an empty string, which matches no branch of
 * resolvePriority's when. The value is uppercased, so "snore" matches "SNORE".
 */
internal fun String?.sleepSoundTypeOrNull(): String =
    yamnetNoteValue("sleepType")?.uppercase()
        .orEmpty()

internal fun String?.yamnetIndexOrNull(): Int? = yamnetNoteValue("index")?.toIntOrNull()

/**
 * An explicit zhLabel entry wins; otherwise the label is looked up by index, and with neither the
 * result is empty.
 */
internal fun String?.yamnetZhLabelOrNull(index: Int?): String =
    yamnetNoteValue("zhLabel")
        ?: index?.let(YamnetLabelCatalog::zhLabelByIndex)
        .orEmpty()

internal fun String?.yamnetDisplayNameOrNull(): String =
    yamnetNoteValue("displayName").orEmpty()

/**
 * Notes are key=value entries separated by '|', ';' or newlines. Keys match case-insensitively on
 * the prefix "key=" and the first match wins. The value after the first '=' is trimmed and
 * stripped of surrounding double quotes, then single quotes. Example: "index=38;
 * displayName='Snoring'" gives "38" for index and Snoring for displayName. A blank value gives
 * null.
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

@Singleton
class SleepAudioRetentionPolicy @Inject constructor() {

    companion object {
        /**
         * Per-session event cap, used by fits and evaluateMetadata and as selectForReport's
         * default limit.
         */
        const val MAX_AUDIO_EVENTS_PER_SESSION = 20
        /**
         * 256 MiB budget across sessions, the default for selectGlobalClipsToPrune.
         */
        const val MAX_GLOBAL_AUDIO_BYTES = 256L * 1024L * 1024L
        /**
         * 20 MiB per session, which fits checks against the stored clip sizes plus the incoming
         * size.
         */
        private const val MAX_AUDIO_BYTES_PER_SESSION = 20L * 1024L * 1024L
        /**
         * In evaluate, events with the same sameLabelKey that start less than a minute apart count
         * as duplicates.
         */
        private const val MIN_SAME_LABEL_GAP_MS = 60_000L
        /**
         * The number of PRIORITY_LOW events a session may hold.
         */
        private const val LOW_PRIORITY_RESERVED_COUNT = 2
        /**
         * estimateWavBytes assumes a fixed header plus two bytes per sample.
         */
        private const val WAV_HEADER_BYTES = 44L
        private const val PCM_16BIT_BYTES = 2L

        /**
         * A higher priority survives longer. SKIP events are never saved, and valueScore
         * multiplies priority by 1_000_000 so priority dominates the other terms.
         */
        private const val PRIORITY_SKIP = 0
        private const val PRIORITY_LOW = 1
        private const val PRIORITY_IMPORTANT = 2
        private const val PRIORITY_SLEEP_CORE = 3
        private const val PRIORITY_SNORE = 4

        // YAMNet class indexes treated as sleep-related body sounds.
        private val SLEEP_CORE_INDEXES = setOf(
            0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12,
            19, 20, 21, 22, 23,
            33, 34,
            36, 37, 38, 39, 40, 41, 42, 43, 44, 45
        )

        // YAMNet class indexes treated as important external disturbances.
        private val IMPORTANT_DISTURBANCE_INDEXES = setOf(
            64, 65, 66,
            69, 70, 71, 72, 73, 74, 75,
            76, 77, 78, 79, 80,
            132,
            211, 212,
            214, 215, 216, 217, 218, 219, 220, 221, 222, 223,
            224, 225,
            226, 227,
            228, 230,
            231, 232,
            234, 235, 236, 237, 238, 239,
            240, 241, 242, 243,
            244, 245, 246, 247, 248, 249,
            250, 251, 252, 253, 254,
            255, 256, 257, 258, 259,
            260, 261, 262,
            263, 264, 265,
            266, 267, 268,
            269, 270,
            271, 272, 273,
            274, 275, 276,
            302,
            304,
            317, 318, 319,
            321,
            348, 349,
            351, 352, 353, 354, 355,
            356,
            382, 383, 384, 385, 386,
            389, 390, 391,
            393, 394,
            452, 453, 454, 455, 456, 460, 461, 462, 463, 464,
            465, 466, 467, 468, 469, 470, 471, 472, 473, 474,
            475, 476, 477,
            478, 479, 480, 481, 482, 483,
            484, 485,
            486, 487, 488, 489, 490, 491, 492, 493,
            518
        )

        // YAMNet class indexes that are never worth keeping.
        private val SKIP_INDEXES = setOf(
            494, 495, 496, 497,
            499, 500, 507, 508, 510, 511, 514, 515,
            520
        )

        /**
         * Order decides the result. A recognised sleepType decides on its own. Otherwise snore
         * keywords beat every index set, the skip index set beats the core and disturbance sets,
         * indexes beat the keyword lists, and anything unmatched is LOW.
         */
        private fun resolvePriority(
            sleepType: String?,
            index: Int?,
            zhLabel: String?,
            displayName: String?
        ): Int {
            when (sleepType) {
                "SELF_PLAYBACK" -> return PRIORITY_SKIP
                "SNORE" -> return PRIORITY_SNORE
                "BREATHING" -> return PRIORITY_SLEEP_CORE
                "SLEEP_TALK" -> return PRIORITY_SLEEP_CORE
                "COUGH" -> return PRIORITY_SLEEP_CORE
                "GASP" -> return PRIORITY_SLEEP_CORE
                "EXTERNAL_NOISE" -> return PRIORITY_IMPORTANT
                "OTHER" -> return PRIORITY_LOW
                "UNKNOWN" -> return PRIORITY_SKIP
            }

            // Fall back to label keywords and YAMNet indexes.
            val text = "$zhLabel $displayName".lowercase(Locale.ROOT)
            // Matching is substring-based on zhLabel and displayName joined and lowercased, so a
            // keyword found in either label counts.
            if (containsAny(text, "\u9f3e", "snore", "snoring")) return PRIORITY_SNORE
            if (index != null && index in SKIP_INDEXES) return PRIORITY_SKIP
            if (index != null && index in SLEEP_CORE_INDEXES) return PRIORITY_SLEEP_CORE
            if (index != null && index in IMPORTANT_DISTURBANCE_INDEXES) return PRIORITY_IMPORTANT
            // Sleep-body keywords are tried before disturbance keywords, so a label that matches
            // both lists ranks as SLEEP_CORE.
            if (containsAny(
                    text,
                    "\u547c\u5438", "\u5598", "\u54b3", "\u6e05\u55d3", "\u55b7\u568f", "\u5438\u9f3b",
                    "\u4eba\u58f0", "\u8bf4\u8bdd", "\u4ea4\u8c08", "\u4f4e\u8bed", "\u68a6\u8bdd", "\u54ed",
                    "\u5a74\u513f\u54ed", "\u547b\u541f", "\u54c0\u568e", "\u4f4e\u54fc", "\u5495\u54dd",
                    "\u53f9\u6c14", "\u9f3b\u97f3", "speech", "conversation", "whisper", "breathing", "wheeze", "gasp",
                    "pant", "cough", "sneeze", "sniff", "groan", "grunt"
                )
            ) return PRIORITY_SLEEP_CORE
            if (containsAny(
                    text,
                    "\u95e8", "\u6572", "\u649e", "\u7830", "\u788e", "\u7834\u88c2", "\u8b66\u62a5",
                    "\u95f9\u949f", "\u8b66\u7b1b", "\u94c3\u58f0", "\u7535\u8bdd", "\u72ac", "\u72d7", "\u732b",
                    "\u4ea4\u901a", "\u5587\u53ed", "\u8f66\u8f86", "\u7535\u89c6", "\u97f3\u4e50", "\u4eba\u7fa4",
                    "\u513f\u7ae5\u73a9\u800d", "\u811a\u6b65", "\u73bb\u7483", "\u67aa", "\u7206\u70b8", "door",
                    "knock", "slam", "bang", "alarm", "siren", "bark", "dog", "cat", "traffic", "horn", "ringtone",
                    "telephone", "television", "music", "crowd"
                )
            ) return PRIORITY_IMPORTANT
            // Checked last, so a label that also hits an earlier list keeps that higher priority.
            if (containsAny(
                    text,
                    "\u5b89\u9759", "\u767d\u566a", "\u7c89\u7ea2\u566a", "\u73af\u5883\u58f0",
                    "\u73af\u5883\u566a", "\u9759\u7535\u566a", "\u7535\u6d41\u55e1\u9e23", "\u73b0\u573a\u5f55\u97f3",
                    "\u6b63\u5f26", "\u8c10\u6ce2", "\u97f3\u6548", "silence", "white noise", "pink noise",
                    "environmental noise", "static", "field recording"
                )
            ) return PRIORITY_SKIP
            return PRIORITY_LOW
        }

        /**
         * The needles are lowercased but the text is not, so callers must pass lowercase text, as
         * resolvePriority does.
         */
        private fun containsAny(text: String, vararg needles: String): Boolean {
            return needles.any { needle -> text.contains(needle.lowercase()) }
        }

        /**
         * Within the limit, every event is returned in start order. Over it, events are ranked by
         * priority, then valueScore, then newest start; the top limit are kept and put back in
         * start order, and a negative limit keeps none. Example: 25 events with limit 20 drop the
         * five lowest-ranked.
         */
        fun selectForReport(
            events: List<SleepAudioEventEntity>,
            limit: Int = MAX_AUDIO_EVENTS_PER_SESSION
        ): List<SleepAudioEventEntity> {
            if (events.size <= limit) return events.sortedBy { it.startTimeMillis }

            return events
                .map { it to RetentionItem.fromEntity(it) }
                .sortedWith(
                    compareByDescending<Pair<SleepAudioEventEntity, RetentionItem>> { it.second.priority }
                        .thenByDescending { it.second.valueScore }
                        .thenByDescending { it.first.startTimeMillis }
                )
                .take(limit.coerceAtLeast(0))
                .map { it.first }
                .sortedBy { it.startTimeMillis }
        }
    }

    /**
     * Example: 16_000 samples give 44 + 32_000 = 32_044 bytes; a negative count is treated as
     * zero.
     */
    fun estimateWavBytes(pcmSampleCount: Int): Long {
        return WAV_HEADER_BYTES + pcmSampleCount.coerceAtLeast(0) * PCM_16BIT_BYTES
    }

    /**
     * Like evaluate but without byte or duplicate checks: every stored event counts, including
     * those without a clip path, and the incoming size is fixed at 0.
     */
    fun evaluateMetadata(
        sessionId: Long,
        startTimeMillis: Long,
        endTimeMillis: Long,
        note: String?,
        confidence: Int,
        peakLevelDb: Int,
        existingEvents: List<SleepAudioEventEntity>
    ): Decision {
        val incoming = RetentionItem.fromNewEvent(
            sessionId = sessionId,
            startTimeMillis = startTimeMillis,
            endTimeMillis = endTimeMillis,
            note = note,
            confidence = confidence,
            peakLevelDb = peakLevelDb,
            incomingBytes = 0L
        )
        if (incoming.priority <= PRIORITY_SKIP) return Decision(shouldSave = false)

        // Rows with a repeated id are dropped, so one row is never counted or deleted twice.
        val candidates = existingEvents.distinctBy { it.id }
        val eventsToDelete = linkedMapOf<Long, SleepAudioEventEntity>()

        // A LOW event gets a reserved slot only by beating the weakest stored LOW event, which is
        // then replaced. With fewer than two stored, it passes this step outright.
        if (incoming.priority == PRIORITY_LOW) {
            val lowPriorityEvents = candidates
                .map { it to RetentionItem.fromEntity(it) }
                .filter { it.second.priority == PRIORITY_LOW }
                .sortedBy { it.second.valueScore }
            if (lowPriorityEvents.size >= LOW_PRIORITY_RESERVED_COUNT) {
                val weakestLow = lowPriorityEvents.first()
                if (incoming.valueScore <= weakestLow.second.valueScore) {
                    return Decision(shouldSave = false)
                }
                eventsToDelete[weakestLow.first.id] = weakestLow.first
            }
        }

        val remainingAfterReplacement = candidates.remainingEventsMeta(eventsToDelete)
        // At the cap, the single weakest remaining event (by priority, then valueScore, then age)
        // is evicted if the incoming valueScore is higher. Because priority dominates valueScore,
        // a lower-priority event can never displace a higher one.
        if (remainingAfterReplacement.size >= MAX_AUDIO_EVENTS_PER_SESSION) {
            val weakest = remainingAfterReplacement
                .map { it to RetentionItem.fromEntity(it) }
                .minWithOrNull(
                    compareBy<Pair<SleepAudioEventEntity, RetentionItem>> { it.second.priority }
                        .thenBy { it.second.valueScore }
                        .thenBy { it.first.startTimeMillis }
                )
                ?: return Decision(shouldSave = false)
            if (incoming.valueScore <= weakest.second.valueScore) {
                return Decision(shouldSave = false)
            }
            eventsToDelete[weakest.first.id] = weakest.first
        }

        // eventsToDelete is keyed by id in insertion order, so the returned list follows the order
        // of decisions and never names a row twice.
        return Decision(
            shouldSave = true,
            eventsToDelete = eventsToDelete.values.toList()
        )
    }

    private fun List<SleepAudioEventEntity>.remainingEventsMeta(
        eventsToDelete: Map<Long, SleepAudioEventEntity>
    ): List<SleepAudioEventEntity> = filter { it.id !in eventsToDelete }

    fun evaluate(
        sessionId: Long,
        startTimeMillis: Long,
        endTimeMillis: Long,
        note: String?,
        confidence: Int,
        peakLevelDb: Int,
        incomingBytes: Long,
        existingEvents: List<SleepAudioEventEntity>
    ): Decision {
        val incoming = RetentionItem.fromNewEvent(
            sessionId = sessionId,
            startTimeMillis = startTimeMillis,
            endTimeMillis = endTimeMillis,
            note = note,
            confidence = confidence,
            peakLevelDb = peakLevelDb,
            incomingBytes = incomingBytes
        )
        if (incoming.priority <= PRIORITY_SKIP) return Decision(shouldSave = false)

        // Only events that still have a clip path take part, so metadata-only rows neither fill
        // the cap nor get deleted here.
        val candidates = existingEvents
            .filter { !it.clipFilePath.isNullOrBlank() }
            .distinctBy { it.id }
        val eventsToDelete = linkedMapOf<Long, SleepAudioEventEntity>()

        // Duplicates share sameLabelKey and start within a minute of the incoming event.
        // sameLabelValueScore leaves out priority, so they compare on confidence, loudness and
        // length alone.
        val sameLabelNearby = candidates.filter {
            val item = RetentionItem.fromEntity(it)
            item.sameLabelKey == incoming.sameLabelKey &&
                abs(it.startTimeMillis - incoming.startTimeMillis) < MIN_SAME_LABEL_GAP_MS
        }
        // The incoming event must beat the strongest nearby duplicate, which is then replaced;
        // weaker duplicates in the window stay. Example: a stored score of 80_612 against an
        // incoming 75_300 means no save.
        if (sameLabelNearby.isNotEmpty()) {
            val strongerDuplicate = sameLabelNearby.maxByOrNull { RetentionItem.fromEntity(it).sameLabelValueScore }
                ?: return Decision(shouldSave = false)
            if (incoming.sameLabelValueScore <= RetentionItem.fromEntity(strongerDuplicate).sameLabelValueScore) {
                return Decision(shouldSave = false)
            }
            eventsToDelete[strongerDuplicate.id] = strongerDuplicate
        }

        // Unlike evaluateMetadata, a LOW event is simply refused once two LOW clips remain, and
        // none is swapped out.
        if (incoming.priority == PRIORITY_LOW) {
            val lowPriorityCount = candidates.remainingEvents(eventsToDelete).count {
                RetentionItem.fromEntity(it).priority == PRIORITY_LOW
            }
            if (lowPriorityCount >= LOW_PRIORITY_RESERVED_COUNT) {
                return Decision(shouldSave = false)
            }
        }

        // When the cap or byte budget is exceeded, only strictly lower-priority events are pruned.
        // They go lowest priority, then weakest, then oldest first, one at a time, until the
        // incoming clip fits.
        if (!fits(incoming, candidates.remainingEvents(eventsToDelete))) {
            val pruneOrder = candidates
                .remainingEvents(eventsToDelete)
                .map { it to RetentionItem.fromEntity(it) }
                .filter { it.second.priority < incoming.priority }
                .sortedWith(
                    compareBy<Pair<SleepAudioEventEntity, RetentionItem>> { it.second.priority }
                        .thenBy { it.second.valueScore }
                        .thenBy { it.first.startTimeMillis }
                )

            for ((candidate, _) in pruneOrder) {
                eventsToDelete[candidate.id] = candidate
                if (fits(incoming, candidates.remainingEvents(eventsToDelete))) break
            }
        }

        // Checked again because pruning can run out of candidates; in that case nothing is saved
        // and the tentative deletions are dropped.
        if (!fits(incoming, candidates.remainingEvents(eventsToDelete))) {
            return Decision(shouldSave = false)
        }

        return Decision(
            shouldSave = true,
            eventsToDelete = eventsToDelete.values.toList()
        )
    }

    /**
     * Every refusal carries an empty list, so deletions only ever come with shouldSave true.
     */
    data class Decision(
        val shouldSave: Boolean,
        val eventsToDelete: List<SleepAudioEventEntity> = emptyList()
    )

    private fun List<SleepAudioEventEntity>.remainingEvents(
        eventsToDelete: Map<Long, SleepAudioEventEntity>
    ): List<SleepAudioEventEntity> = filter { it.id !in eventsToDelete }

    private fun List<SleepAudioEventEntity>.totalBytes(): Long =
        sumOf { it.clipFileSizeBytes() }

    /**
     * Example: 19 remaining events plus the new one make exactly 20 and pass. Sizes are read from
     * disk at call time through clipFileSizeBytes.
     */
    private fun fits(incoming: RetentionItem, events: List<SleepAudioEventEntity>): Boolean {
        return events.size + 1 <= MAX_AUDIO_EVENTS_PER_SESSION &&
            events.totalBytes() + incoming.bytes <= MAX_AUDIO_BYTES_PER_SESSION
    }

    /**
     * Events whose clip reads as zero bytes are ignored. Over budget, clips are chosen lowest
     * priority first, then oldest, then lowest valueScore, subtracting each size until the total
     * is at most maxBytes. Example: 300 MiB used against 256 MiB keeps adding clips until at least
     * 44 MiB is covered. Only the list is returned; nothing is deleted.
     */
    fun selectGlobalClipsToPrune(
        playableEvents: List<SleepAudioEventEntity>,
        maxBytes: Long = MAX_GLOBAL_AUDIO_BYTES
    ): List<SleepAudioEventEntity> {
        val used = playableEvents
            .distinctBy { it.id }
            .mapNotNull { event ->
                val bytes = event.clipFileSizeBytes()
                if (bytes <= 0L) null else Triple(event, RetentionItem.fromEntity(event), bytes)
            }
        var usedBytes = used.sumOf { it.third }
        if (usedBytes <= maxBytes.coerceAtLeast(0L)) return emptyList()

        val pruneOrder = used.sortedWith(
            compareBy<Triple<SleepAudioEventEntity, RetentionItem, Long>> { it.second.priority }
                .thenBy { it.first.startTimeMillis }
                .thenBy { it.second.valueScore }
        )
        val toPrune = mutableListOf<SleepAudioEventEntity>()
        for ((event, _, bytes) in pruneOrder) {
            if (usedBytes <= maxBytes) break
            toPrune += event
            usedBytes -= bytes
        }
        return toPrune
    }

    /**
     * Blank paths are ignored, and any failure, including a false result from delete, is
     * swallowed.
     */
    fun deleteClipFile(path: String?) {
        val normalizedPath = path?.trim()?.takeIf { it.isNotBlank() } ?: return
        runCatching {
            File(normalizedPath).takeIf { it.exists() && it.isFile }?.delete()
        }
    }

    /**
     * Each ranking field below is computed once at construction from the note and the numeric
     * inputs.
     */
    private data class RetentionItem(
        val sessionId: Long,
        val startTimeMillis: Long,
        val endTimeMillis: Long,
        val note: String?,
        val confidence: Int,
        val peakLevelDb: Int,
        val bytes: Long
    ) {
        val sleepType = note.sleepSoundTypeOrNull()
        val index = note.yamnetIndexOrNull()
        val zhLabel = note.yamnetZhLabelOrNull(index)
        val displayName = note.yamnetDisplayNameOrNull()

        /**
         * The key takes the most specific field present: an empty or UNKNOWN sleepType falls
         * through to index, then zh label, then display name.
         */
        val sameLabelKey: String = when {
            !sleepType.isNullOrBlank() && sleepType != "UNKNOWN" -> "sleepType:$sleepType"
            index != null -> "index:$index"
            !zhLabel.isNullOrBlank() -> "zh:$zhLabel"
            !displayName.isNullOrBlank() -> "display:$displayName"
            else -> "unknown"
        }

        val priority: Int = resolvePriority(sleepType, index, zhLabel, displayName)

        private fun durationSeconds(): Int =
            ((endTimeMillis - startTimeMillis).coerceAtLeast(0L) / 1000L).toInt()

        /**
         * Priority times 1_000_000 dominates because the other terms top out at 100_000 + 1_400 +
         * 300 = 101_700. Example: SNORE at confidence 80, 60 dB and 12.5 s scores 4_000_000 +
         * 80_000 + 600 + 12 = 4_080_612.
         */
        val valueScore: Int = priority * 1_000_000 +
            confidence.coerceIn(0, 100) * 1_000 +
            peakLevelDb.coerceIn(0, 140) * 10 +
            durationSeconds().coerceIn(0, 300)

        val sameLabelValueScore: Int =
            confidence.coerceIn(0, 100) * 1_000 +
                peakLevelDb.coerceIn(0, 140) * 10 +
                durationSeconds().coerceIn(0, 300)

        companion object {
            // Negative incoming sizes are clamped to 0, so they can never loosen the byte budget.
            fun fromNewEvent(
                sessionId: Long,
                startTimeMillis: Long,
                endTimeMillis: Long,
                note: String?,
                confidence: Int,
                peakLevelDb: Int,
                incomingBytes: Long
            ): RetentionItem = RetentionItem(
                sessionId = sessionId,
                startTimeMillis = startTimeMillis,
                endTimeMillis = endTimeMillis,
                note = note,
                confidence = confidence,
                peakLevelDb = peakLevelDb,
                bytes = incomingBytes.coerceAtLeast(0L)
            )

            // The clip size is read from disk on each call, so building items touches the file
            // system once per entity.
            fun fromEntity(entity: SleepAudioEventEntity): RetentionItem = RetentionItem(
                sessionId = entity.sessionId,
                startTimeMillis = entity.startTimeMillis,
                endTimeMillis = entity.endTimeMillis,
                note = entity.note,
                confidence = entity.confidence,
                peakLevelDb = entity.peakLevelDb,
                bytes = entity.clipFileSizeBytes()
            )
        }
    }
}
