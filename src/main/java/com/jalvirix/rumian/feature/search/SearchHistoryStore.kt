/*
 * Keeps a most-recent-first list of search keywords in a preferences DataStore as one JSON array
 * string. add reads the current array inside an edit, puts the new keyword first, drops
 * case-insensitive duplicates and writes it back capped at 20. histories decodes the array again
 * on each change, and clear deletes the key.
 */
package com.jalvirix.rumian.feature.search

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import javax.inject.Inject
import javax.inject.Singleton

private val Context.searchHistoryDataStore by preferencesDataStore(name = "search_history")

@Singleton
class SearchHistoryStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    val histories: Flow<List<String>> = context.searchHistoryDataStore.data.map { preferences ->
        decode(preferences[KEY_SEARCH_HISTORIES].orEmpty())
    }

    suspend fun add(keyword: String) {
        val normalized = normalize(keyword)
        // Input made only of whitespace is empty after trimming, so nothing is stored.
        if (normalized.isBlank()) return

        context.searchHistoryDataStore.edit { preferences ->
            val existing = decode(preferences[KEY_SEARCH_HISTORIES].orEmpty())
            // Matching ignores case, so adding "Rain" after "rain" leaves only "Rain", at the
            // front.
            val updated = listOf(normalized) + existing.filterNot { it.equals(normalized, ignoreCase = true) }
            preferences[KEY_SEARCH_HISTORIES] = encode(updated.take(MAX_HISTORY_SIZE))
        }
    }

    suspend fun clear() {
        context.searchHistoryDataStore.edit { preferences ->
            preferences.remove(KEY_SEARCH_HISTORIES)
        }
    }

    private fun normalize(raw: String): String {
        // Collapses inner runs of whitespace to one space and keeps at most 60 characters, e.g. "
        // deep   sleep " becomes "deep sleep".
        return raw.trim().replace("\\s+".toRegex(), " ").take(60)
    }

    private fun encode(histories: List<String>): String {
        val array = JSONArray()
        histories.forEach { item ->
            val normalized = normalize(item)
            if (normalized.isNotBlank()) {
                array.put(normalized)
            }
        }
        return array.toString()
    }

    private fun decode(raw: String): List<String> {
        if (raw.isBlank()) return emptyList()
        // Malformed JSON yields an empty list instead of failing the flow or the edit.
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.optString(index).trim()
                    if (item.isNotBlank()) add(item)
                }
            }.distinctBy { it.lowercase() }
                .take(MAX_HISTORY_SIZE)
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val MAX_HISTORY_SIZE = 20
        val KEY_SEARCH_HISTORIES = stringPreferencesKey("search_histories")
    }
}
