/*
 * Keeps the user's chosen ritual steps and their minutes in SharedPreferences and mirrors them
 * into three StateFlows, while logging each step of a ritual run through SleepRitualRecordDao.
 * Selections are loaded once at construction. Each public save method ends in
 * saveSelectedSelections, which writes prefs before updating the flows. Step records share a run
 * id kept in prefs, and steps are looked up by index in the current selected items.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import android.content.Context
import android.content.SharedPreferences
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SleepRitualRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val sleepRitualRecordDao: SleepRitualRecordDao,
) {
    /**
     * Declared before the flows below because their initializers call loadSelectedSelections,
     * which reads and writes these prefs during construction.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("sleep_ritual_prefs", Context.MODE_PRIVATE)

    private val _selectedSelections = MutableStateFlow(loadSelectedSelections())
    val selectedSelections: StateFlow<List<SleepRitualSelection>> = _selectedSelections.asStateFlow()

    private val _selectedCodes = MutableStateFlow(_selectedSelections.value.map { it.code })
    val selectedCodes: StateFlow<List<String>> = _selectedCodes.asStateFlow()

    private val _selectedItems = MutableStateFlow(
        SleepRitualCatalog.resolveSelectedSelections(_selectedSelections.value),
    )
    val selectedItems: StateFlow<List<SleepRitualItem>> = _selectedItems.asStateFlow()

    /**
     * Stores an id made of the epoch millis and a random UUID, and later steps share it until the
     * next call. apply updates the in-memory prefs at once, so ensureCurrentRunId sees the new id
     * immediately.
     */
    fun beginNewRun(): String {
        val runId = "${System.currentTimeMillis()}-${UUID.randomUUID()}"
        prefs.edit().putString(KEY_CURRENT_RUN_ID, runId).apply()
        return runId
    }

    suspend fun recordStepStarted(stepIndex: Int) {
        // An index outside the current selection records nothing, so callers must step through the
        // same list this repository holds.
        val item = currentSelectedItems().getOrNull(stepIndex) ?: return
        val now = System.currentTimeMillis()
        val runId = ensureCurrentRunId()
        // Writes a STARTED row with no end time; planned duration is minutes clamped to 1..60
        // times 60, e.g. 0 gives 60 s and 90 gives 3600 s.
        sleepRitualRecordDao.upsert(
            SleepRitualRecordEntity(
                runId = runId,
                stepIndex = stepIndex,
                code = item.code,
                title = item.title,
                type = item.type.name,
                plannedDurationSeconds = item.durationMinutes.coerceIn(1, 60) * 60,
                startedAtMillis = now,
                endedAtMillis = null,
                elapsedSeconds = 0,
                status = "STARTED",
                createdAtMillis = now,
                updatedAtMillis = now,
            ),
        )
    }

    /**
     * Marks the step COMPLETED or SKIPPED by updating its row in the current run, and inserts a
     * whole finished row when finishStep reports no row changed.
     */
    suspend fun recordStepFinished(
        stepIndex: Int,
        completed: Boolean,
        elapsedSeconds: Int,
    ) {
        val item = currentSelectedItems().getOrNull(stepIndex) ?: return
        val now = System.currentTimeMillis()
        val runId = ensureCurrentRunId()
        val elapsed = elapsedSeconds.coerceAtLeast(0)
        val status = if (completed) {
            "COMPLETED"
        } else {
            "SKIPPED"
        }
        val updated = sleepRitualRecordDao.finishStep(
            runId = runId,
            stepIndex = stepIndex,
            endedAtMillis = now,
            elapsedSeconds = elapsed,
            status = status,
            updatedAtMillis = now,
        )
        // No started record was updated, so insert a finished one instead.
        if (updated <= 0) {
            // Start time is estimated backwards from the elapsed time, e.g. 30 s elapsed gives now
            // minus 30000 ms.
            val fallbackStartedAt = (now - elapsed * 1_000L).coerceAtMost(now)
            sleepRitualRecordDao.upsert(
                SleepRitualRecordEntity(
                    runId = runId,
                    stepIndex = stepIndex,
                    code = item.code,
                    title = item.title,
                    type = item.type.name,
                    plannedDurationSeconds = item.durationMinutes.coerceIn(1, 60) * 60,
                    startedAtMillis = fallbackStartedAt,
                    endedAtMillis = now,
                    elapsedSeconds = elapsed,
                    status = status,
                    createdAtMillis = now,
                    updatedAtMillis = now,
                ),
            )
        }
    }

    fun currentSelectedCodes(): List<String> = _selectedCodes.value

    fun currentSelectedItems(): List<SleepRitualItem> = _selectedItems.value

    /**
     * Replaces the selection with these codes in this order, keeping minutes of codes already
     * selected and giving new codes the catalog default; e.g. [a:5] with codes [b, a] becomes
     * [b:default, a:5].
     */
    fun saveSelectedCodes(codes: List<String>) {
        val currentMap = _selectedSelections.value.associate { it.code to it.durationMinutes }
        saveSelectedSelections(
            selections = codes.map { code ->
                SleepRitualSelection(
                    code = code,
                    durationMinutes = currentMap[code] ?: SleepRitualCatalog.defaultDurationFor(code),
                )
            },
        )
    }

    fun saveDurationMinutes(code: String, durationMinutes: Int) {
        val current = _selectedSelections.value
        // Codes not currently selected are ignored rather than added.
        if (current.none { it.code == code }) return
        val normalizedDuration = SleepRitualCatalog.normalizeDurationMinutes(durationMinutes)
        val updated = current.map { selection ->
            if (selection.code == code) selection.copy(durationMinutes = normalizedDuration) else selection
        }
        saveSelectedSelections(updated)
    }

    /**
     * Prefs are written before the flows change, so the stored copy is updated before collectors
     * react.
     */
    fun saveSelectedSelections(selections: List<SleepRitualSelection>) {
        val normalized = SleepRitualCatalog.resolveSelections(selections)
        persistSelections(normalized)
        updateState(normalized)
    }

    /**
     * Reuses the stored run id; when none is stored or it is blank, starts and stores a new run so
     * every step record carries an id.
     */
    private fun ensureCurrentRunId(): String {
        val existing = prefs.getString(KEY_CURRENT_RUN_ID, null)
        return if (existing.isNullOrBlank()) {
            beginNewRun()
        } else {
            existing
        }
    }

    private fun updateState(selections: List<SleepRitualSelection>) {
        val normalized = SleepRitualCatalog.resolveSelections(selections)
        _selectedSelections.value = normalized
        _selectedCodes.value = normalized.map { it.code }
        _selectedItems.value = SleepRitualCatalog.resolveSelectedSelections(normalized)
    }

    private fun loadSelectedSelections(): List<SleepRitualSelection> {
        // A missing version reads as -1; any value other than 2 discards whatever is stored and
        // writes the catalog defaults instead.
        val catalogVersion = prefs.getInt(KEY_CATALOG_VERSION, -1)
        if (catalogVersion != 2) {
            val defaults = SleepRitualCatalog.defaultSelections()
            persistSelections(defaults)
            return defaults
        }

        val storedItems = parseSelections(prefs.getString(KEY_SELECTED_ITEMS, null))
        if (storedItems.isNotEmpty()) {
            return SleepRitualCatalog.resolveSelections(storedItems)
        }

        // Reached only when the version is 2 but selected_items yields no selections; falls back
        // to the older comma-separated codes key with default minutes per code.
        val legacyCodes = prefs.getString(KEY_SELECTED_CODES, null)
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            .orEmpty()

        val migrated = legacyCodes.map { code ->
            SleepRitualSelection(
                code = code,
                durationMinutes = SleepRitualCatalog.defaultDurationFor(code),
            )
        }
        val normalized = SleepRitualCatalog.resolveSelections(migrated)
        persistSelections(normalized)
        return normalized
    }

    /**
     * Parses comma-separated code:minutes tokens; missing or non-numeric minutes use the code's
     * default and blank codes are dropped, e.g. "a:10,b,:5" gives [a:10, b:default]. Null input
     * yields an empty list.
     */
    private fun parseSelections(raw: String?): List<SleepRitualSelection> =
        raw
            .orEmpty()
            .split(",")
            .mapNotNull { token ->
                val code = token.substringBefore(":").trim()
                val duration = token.substringAfter(":", "").trim().toIntOrNull()
                    ?: SleepRitualCatalog.defaultDurationFor(code)
                code.takeIf { it.isNotBlank() }?.let {
                    SleepRitualSelection(code = it, durationMinutes = duration)
                }
            }

    /**
     * Always writes both the code:minutes list and the plain code list with version 2, keeping the
     * older key in step with the newer one.
     */
    private fun persistSelections(selections: List<SleepRitualSelection>) {
        val normalized = SleepRitualCatalog.resolveSelections(selections)
        val itemsValue = normalized.joinToString(",") { "${it.code}:${it.durationMinutes}" }
        val codesValue = normalized.joinToString(",") { it.code }
        prefs.edit()
            .putInt(KEY_CATALOG_VERSION, 2)
            .putString(KEY_SELECTED_CODES, codesValue)
            .putString(KEY_SELECTED_ITEMS, itemsValue)
            .apply()
    }

    private companion object {
        const val KEY_SELECTED_CODES = "selected_codes"
        const val KEY_SELECTED_ITEMS = "selected_items"
        const val KEY_CATALOG_VERSION = "catalog_version"
        const val KEY_CURRENT_RUN_ID = "current_run_id"
    }
}
