/*
 * Serves breathing exercise patterns from a catalog kept in memory and as JSON in
 * SharedPreferences, refreshed from the server by a version-based sync. It also looks up
 * background audio URLs and reports finished sessions. getPatterns runs the load, freshness check,
 * fetch and save steps in order under one mutex. Server DTOs are cleaned before caching: entries
 * without a code, title or usable step are dropped, and text is trimmed and numbers clamped.
 * Network errors become null or a failed Result instead of being thrown.
 */
package com.jalvirix.rumian.data.repository.breathing

import android.content.Context
import android.content.SharedPreferences
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.BreathingApiService
import com.jalvirix.rumian.core.network.dto.BreathingBackgroundAudioPlayDto
import com.jalvirix.rumian.core.network.dto.BreathingPatternDto
import com.jalvirix.rumian.core.network.dto.BreathingPatternSyncDto
import com.jalvirix.rumian.core.network.dto.BreathingSessionCompleteBody
import com.jalvirix.rumian.core.network.dto.BreathingStepDto
import com.jalvirix.rumian.core.network.dto.ContentTagDto
import com.jalvirix.rumian.feature.breathing.BreathingGuideStyle
import com.jalvirix.rumian.feature.breathing.BreathingPattern
import com.jalvirix.rumian.feature.breathing.BreathingPatterns
import com.jalvirix.rumian.feature.breathing.BreathingStep
import com.jalvirix.rumian.feature.breathing.BreathingStepType
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 呼吸训练数据仓库。
 *
 * 当前策略：缓存未过期时直接使用缓存，否则从服务器同步；同步失败时回退到本地缓存或内置练习。
 */
@Singleton
class BreathingPatternRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val api: BreathingApiService,
) {
    private val gson = Gson()
    private val prefs = context.applicationContext
        .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Serializes getPatterns so two callers cannot sync and write the catalog at once.
     */
    private val cacheMutex = Mutex()

    /**
     * Holds the last non-empty catalog loaded or saved, so repeat reads skip JSON parsing;
     * volatile because coroutines may resume on different threads.
     */
    @Volatile
    private var memoryCatalog: PatternCatalog? = null

    /**
     * forceRefresh only skips the freshness check; a failed sync still falls back to the stored
     * catalog.
     */
    suspend fun getPatterns(forceRefresh: Boolean = false): List<BreathingPattern> = cacheMutex.withLock {
        val localCatalog = loadLocalCatalog()
        if (!forceRefresh && localCatalog != null && isFresh(localCatalog)) {
            return localCatalog.patterns
        }

        // Passing the local catalog lets the sync send its version and reuse it when the server
        // reports no change.
        val remoteCatalog = fetchRemoteCatalog(localCatalog)
        if (remoteCatalog != null) {
            saveLocalCatalog(remoteCatalog)
            return remoteCatalog.patterns
        }

        // With no stored catalog and a failed sync, for example on a first launch offline, the
        // built-in list is returned.
        return localCatalog?.patterns ?: BreathingPatterns.all
    }

    /**
     * Goes through getPatterns without forcing a refresh, so a stale catalog may trigger a network
     * sync here.
     */
    suspend fun getPattern(patternId: String): BreathingPattern? {
        return BreathingPatterns.fromId(patternId, getPatterns())
    }

    suspend fun getBackgroundAudioUrl(patternCode: String, style: BreathingGuideStyle): String? {
        // Trims first and then caps at 64 characters, so surrounding spaces do not count toward
        // the limit.
        val safeCode = patternCode.trim().take(MAX_PATTERN_CODE_LENGTH)
        if (safeCode.isBlank()) return null

        // A non-200 reply, missing data, a thrown error or a blank URL all give null.
        return runCatching {
            api.getBreathingBackgroundAudio(
                code = safeCode,
                style = style.storageValue,
            ).requireData("获取呼吸背景音失败").playUrl
                ?.trim()
                ?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    suspend fun reportComplete(
        patternCode: String,
        durationSeconds: Int,
        completed: Boolean,
        quitAtSeconds: Int? = null,
    ): Result<Unit> {
        val safeCode = patternCode.trim().take(MAX_PATTERN_CODE_LENGTH)
        // A blank code skips the report but still counts as success.
        if (safeCode.isBlank()) return Result.success(Unit)

        // Example: a duration of 4000 becomes 3600, and a quit time of 4000 would then be capped
        // to 3600 as well.
        val safeDuration = durationSeconds.coerceIn(0, MAX_SESSION_SECONDS)
        val safeQuitAtSeconds = quitAtSeconds?.coerceIn(0, safeDuration)
        val effectiveQuitAtSeconds = safeQuitAtSeconds ?: 0
        // Unfinished sessions are reported only from 5 seconds on; a null or 3-second quit time
        // returns success without calling the server.
        if (!completed && effectiveQuitAtSeconds < MIN_REPORT_SECONDS) {
            return Result.success(Unit)
        }

        return runCatching {
            api.reportBreathingSessionComplete(
                BreathingSessionCompleteBody(
                    patternCode = safeCode,
                    durationSeconds = safeDuration,
                    completed = completed,
                    quitAtSeconds = safeQuitAtSeconds,
                ),
            ).requireSuccess("上报呼吸练习完成失败")
            // Makes the block yield Unit so the result is Result<Unit>.
            Unit
        }
    }

    private suspend fun fetchRemoteCatalog(local: PatternCatalog?): PatternCatalog? {
        val dto = runCatching {
            // The version is null on first sync, when nothing is stored yet.
            api.syncBreathingPatterns(local?.version)
                .requireData("同步呼吸练习失败")
        }.getOrNull() ?: return null
        return dto.toCatalog(local)
    }

    private fun BreathingPatternSyncDto.toCatalog(local: PatternCatalog?): PatternCatalog? {
        // Keeps the server version if given, else the local one, else 0.
        val version = this.version ?: local?.version ?: 0L
        // Only an explicit false counts as unchanged; a null flag goes on to parse the patterns.
        if (changed == false && local != null) {
            return local.copy(version = version, savedAtMs = now())
        }

        // Duplicates are removed before sorting, so the first pattern with a given code in the
        // server order is kept; the rest are then ordered by sort and then title.
        val remotePatterns = patterns
            .orEmpty()
            .mapNotNull { it.toPatternOrNull() }
            .distinctBy { it.code }
            .sortedWith(
                compareBy<BreathingPattern> { it.sort }
                    .thenBy { it.title },
            )

        // An empty or fully invalid list keeps the old catalog, which may be null.
        if (remotePatterns.isEmpty()) return local

        return PatternCatalog(
            version = version,
            savedAtMs = now(),
            patterns = remotePatterns,
        )
    }

    private fun loadLocalCatalog(): PatternCatalog? {
        // The in-memory copy wins over stored JSON.
        memoryCatalog?.takeIf { it.patterns.isNotEmpty() }?.let { return it }
        val json = prefs.getString(KEY_CATALOG_JSON, null)?.takeIf { it.isNotBlank() } ?: return null
        // Unparseable or empty stored JSON is treated as no catalog.
        return runCatching {
            gson.fromJson(json, PatternCatalog::class.java)
        }.getOrNull()
            ?.takeIf { it.patterns.isNotEmpty() }
            ?.also { memoryCatalog = it }
    }

    private fun saveLocalCatalog(catalog: PatternCatalog) {
        // An empty catalog is never stored, so the loader's non-empty check always holds.
        if (catalog.patterns.isEmpty()) return
        memoryCatalog = catalog
        // apply writes to disk in the background, while memoryCatalog is already updated.
        prefs.edit()
            .putString(KEY_CATALOG_JSON, gson.toJson(catalog))
            .apply()
    }

    private fun BreathingPatternDto.toPatternOrNull(): BreathingPattern? {
        val normalizedCode = code?.trim().orEmpty()
        val normalizedTitle = title?.trim().orEmpty()
        // A pattern without a code or title is dropped.
        if (normalizedCode.isBlank() || normalizedTitle.isBlank()) return null

        val normalizedSteps = steps
            .orEmpty()
            .mapNotNull { it.toStepOrNull() }
        if (normalizedSteps.isEmpty()) return null

        // Missing numbers fall back to defaults; for example a difficulty of 7 becomes 5, and a
        // null difficulty becomes 1.
        return BreathingPattern(
            id = id ?: 0L,
            code = normalizedCode,
            title = normalizedTitle,
            tagline = tagline?.trim().orEmpty(),
            description = description?.trim().orEmpty(),
            image = image?.trim()?.takeIf { it.isNotBlank() },
            difficulty = (difficulty ?: 1).coerceIn(1, 5),
            tags = tags
                .orEmpty()
                .mapNotNull { it.name?.trim()?.takeIf { tag -> tag.isNotBlank() } }
                .distinct(),
            deviceRequirement = deviceRequirement?.trim().orEmpty(),
            suitableEnvironment = suitableEnvironment?.trim().orEmpty(),
            introduction = introduction?.trim().orEmpty(),
            usageNotes = usageNotes.orEmpty()
                .map { it.trim() }
                .filter { it.isNotBlank() },
            version = (version ?: 1).coerceAtLeast(1),
            steps = normalizedSteps,
            defaultDurationSeconds = defaultDurationSeconds ?: 180,
            minDurationSeconds = minDurationSeconds ?: 60,
            maxDurationSeconds = maxDurationSeconds ?: 900,
            isDefault = isDefault == 1,
            sort = sort ?: 0,
        )
    }

    private fun BreathingStepDto.toStepOrNull(): BreathingStep? {
        // Matching ignores case and surrounding spaces, so " inhale " maps to INHALE; any other
        // type drops the step.
        val normalizedType = when (type?.trim()?.uppercase().orEmpty()) {
            BreathingStepType.INHALE.name -> BreathingStepType.INHALE
            BreathingStepType.HOLD.name -> BreathingStepType.HOLD
            BreathingStepType.MOUTH_EXHALE.name -> BreathingStepType.MOUTH_EXHALE
            BreathingStepType.EXHALE.name -> BreathingStepType.EXHALE
            else -> return null
        }

        // A missing or zero step length becomes 1 second, and anything above 30 becomes 30.
        return BreathingStep(
            type = normalizedType,
            label = label?.trim()?.takeIf { it.isNotBlank() } ?: normalizedType.defaultLabel(),
            seconds = (seconds ?: 0).coerceIn(1, 30),
        )
    }

    /**
     * Used when the server sends no label for a step.
     */
    private fun BreathingStepType.defaultLabel(): String {
        return when (this) {
            BreathingStepType.INHALE -> "吸气"
            BreathingStepType.HOLD -> "屏息"
            BreathingStepType.EXHALE -> "呼气"
            BreathingStepType.MOUTH_EXHALE -> "吐气"
        }
    }

    private fun isFresh(catalog: PatternCatalog): Boolean {
        val age = now() - catalog.savedAtMs
        // The catalog counts as fresh for up to five minutes; a negative age, such as after the
        // clock was set back, also counts as stale.
        return age in 0..CATALOG_FRESH_MS
    }

    private fun now(): Long = System.currentTimeMillis()

    /**
     * Throws with the server message, or with the given default if the message is blank; this is
     * caught by the callers' runCatching.
     */
    private fun <T> ApiResponse<T>.requireData(defaultMessage: String): T {
        if (code != 200 || data == null) {
            throw IllegalStateException(msg.ifBlank { defaultMessage })
        }
        return data
    }

    private fun ApiResponse<*>.requireSuccess(defaultMessage: String) {
        if (code != 200) {
            throw IllegalStateException(msg.ifBlank { defaultMessage })
        }
    }

    /**
     * The stored form of the catalog; savedAtMs is the wall-clock time checked by isFresh.
     */
    private data class PatternCatalog(
        val version: Long = 0L,
        val savedAtMs: Long = 0L,
        val patterns: List<BreathingPattern> = emptyList(),
    )

    private companion object {
        const val PREF_NAME = "breathing_pattern_cache"
        const val KEY_CATALOG_JSON = "catalog_json_v6"
        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        const val CATALOG_FRESH_MS = 5 * 60 * 1000L
        const val MIN_REPORT_SECONDS = 5
        const val MAX_SESSION_SECONDS = 3_600
        const val MAX_PATTERN_CODE_LENGTH = 64
    }
}
