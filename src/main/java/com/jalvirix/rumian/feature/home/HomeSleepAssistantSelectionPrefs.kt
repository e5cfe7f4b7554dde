/*
 * Persists the chosen sleep-assistant item in a Preferences DataStore, keeping two independent
 * slots, one for sleep mode and one for nap mode, under separately prefixed key names. Each slot
 * is exposed as a Flow that maps every DataStore snapshot into a SleepAssistantSelectionUi, or
 * null when no identifying field is stored. saveSelection writes or clears one slot inside a
 * single edit transaction. KeySet bundles the twenty keys of one slot so the same read and write
 * code serves both modes, and Keys holds the concrete key names; both reading and writing pass the
 * selection through withoutUnsupportedMixCover.
 */
package com.jalvirix.rumian.feature.home

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so every access goes through the one DataStore instance the delegate
 * creates for this file name; DataStore expects a single active instance per file.
 */
private val Context.homeSleepAssistantSelectionDataStore by preferencesDataStore(name = "home_sleep_assistant_selection")

/**
 * 已选那一个是哪一个, 持久化信息
 */
@Singleton
class HomeSleepAssistantSelectionPrefs @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    // Maps the shared data stream, so it emits on every change to the file, including edits that
    // touch only the nap keys; consecutive emissions can therefore carry equal values.
    val sleepSelectionFlow: Flow<SleepAssistantSelectionUi?> =
        context.homeSleepAssistantSelectionDataStore.data.map { prefs -> readSelection(prefs, KeySet.sleep) }

    // Reads the same stream as sleepSelectionFlow but only the nap-prefixed keys, so saving one
    // mode never alters the other's value.
    val napSelectionFlow: Flow<SleepAssistantSelectionUi?> =
        context.homeSleepAssistantSelectionDataStore.data.map { prefs -> readSelection(prefs, KeySet.nap) }

    // Any mode other than Nap writes the sleep slot. A null selection removes all keys of that
    // slot, so the matching flow then emits null; because edit is atomic, collectors never observe
    // a half-written slot.
    suspend fun saveSelection(mode: SleepLaunchMode, selection: SleepAssistantSelectionUi?) {
        context.homeSleepAssistantSelectionDataStore.edit { prefs ->
            writeSelection(prefs, if (mode == SleepLaunchMode.Nap) KeySet.nap else KeySet.sleep, selection)
        }
    }

    // A missing key reads as null. Only the thirteen payload fields decide whether a selection
    // exists: a slot holding just source, sceneCode, strategy, timestamps or keep durations still
    // reads as null.
    private fun readSelection(prefs: Preferences, keys: KeySet): SleepAssistantSelectionUi? {
        val id = prefs[keys.recommendId]
        val scene = prefs[keys.bizScene]
        val targetType = prefs[keys.targetType]
        val contentId = prefs[keys.contentId]
        val contentType = prefs[keys.contentType]
        val assistantKind = prefs[keys.assistantKind]
        val title = prefs[keys.title]
        val subtitle = prefs[keys.subtitle]
        val cover = prefs[keys.cover]
        val coverResourceType = prefs[keys.coverResourceType]
        val coverResourceId = prefs[keys.coverResourceId]
        val coverVersion = prefs[keys.coverVersion]
        val audioUrl = prefs[keys.audioUrl]
        val source = prefs[keys.source]
        val sceneCode = prefs[keys.sceneCode]
        val strategy = prefs[keys.strategy]
        val selectedAt = prefs[keys.selectedAt]
        val expireAt = prefs[keys.expireAt]
        val manualKeepMinutes = prefs[keys.manualKeepMinutes]
        val softKeepSeconds = prefs[keys.softKeepSeconds]
        // Numbers pass through toString, so any stored number counts, including 0 (it becomes
        // "0"); strings count only when not blank. Example: a slot containing only title "  "
        // yields no payload.
        val hasPayload = listOf(
            id, scene, targetType, contentId, contentType, assistantKind, title, subtitle, cover,
            coverResourceType, coverResourceId, coverVersion, audioUrl,
        ).any { it?.toString()?.isNotBlank() == true }
        if (!hasPayload) return null
        // Applies read-time defaults: manualKeepMinutes 30, softKeepSeconds 6 * 60 * 60 = 21600
        // (six hours), fallback title and subtitle, and a selectedAt of the current time, which
        // differs on every emission when the key is absent. An assistantKind name that no longer
        // matches an enum constant becomes null instead of throwing.
        return (
            SleepAssistantSelectionUi(
                recommendId = id,
                bizScene = scene,
                recommendTargetType = targetType,
                recommendContentId = contentId,
                contentType = contentType,
                assistantKind = assistantKind?.let { runCatching { SleepAssistantContentKind.valueOf(it) }.getOrNull() },
                title = title ?: "睡眠助手",
                subtitle = subtitle ?: "选择白噪音 / 故事 / 冥想",
                cover = cover,
                coverResourceType = coverResourceType,
                coverResourceId = coverResourceId,
                coverVersion = coverVersion,
                audioUrl = audioUrl,
                source = source,
                sceneCode = sceneCode,
                strategy = strategy,
                selectedAtMillis = selectedAt ?: System.currentTimeMillis(),
                expireAtMillis = expireAt,
                manualKeepMinutes = manualKeepMinutes ?: 30,
                softKeepSeconds = softKeepSeconds ?: 6 * 60 * 60,
            )
        ).withoutUnsupportedMixCover()
    }

    // Runs inside the edit block of saveSelection, so all of its puts and removes commit together
    // or not at all.
    private fun writeSelection(
        prefs: androidx.datastore.preferences.core.MutablePreferences,
        keys: KeySet,
        selection: SleepAssistantSelectionUi?,
    ) {
        // Clearing uses KeySet.all, so a key left out of that list would survive a clear and could
        // keep a later read non-null.
        if (selection == null) {
            keys.all.forEach { prefs.remove(it) }
            return
        }
        // The filtered copy is what gets stored, so the stored slot matches what readSelection
        // would return for it.
        val persisted = selection.withoutUnsupportedMixCover()
        // Nullable fields go through the helpers so a null removes the previous value; otherwise a
        // field from an earlier selection would leak into the new one.
        writeLong(prefs, keys.recommendId, persisted.recommendId)
        writeString(prefs, keys.bizScene, persisted.bizScene)
        writeInt(prefs, keys.targetType, persisted.recommendTargetType)
        writeLong(prefs, keys.contentId, persisted.recommendContentId)
        writeInt(prefs, keys.contentType, persisted.contentType)
        // Stored by enum constant name, which readSelection turns back into the constant with
        // valueOf.
        writeString(prefs, keys.assistantKind, persisted.assistantKind?.name)
        // Title, subtitle, selectedAt and both keep durations are assigned directly, so after any
        // non-null save they are always present and the read-time defaults for them no longer
        // apply.
        prefs[keys.title] = persisted.title
        prefs[keys.subtitle] = persisted.subtitle
        writeString(prefs, keys.cover, persisted.cover)
        writeString(prefs, keys.coverResourceType, persisted.coverResourceType)
        writeLong(prefs, keys.coverResourceId, persisted.coverResourceId)
        writeInt(prefs, keys.coverVersion, persisted.coverVersion)
        writeString(prefs, keys.audioUrl, persisted.audioUrl)
        writeString(prefs, keys.source, persisted.source)
        writeString(prefs, keys.sceneCode, persisted.sceneCode)
        writeString(prefs, keys.strategy, persisted.strategy)
        prefs[keys.selectedAt] = persisted.selectedAtMillis
        writeLong(prefs, keys.expireAt, persisted.expireAtMillis)
        prefs[keys.manualKeepMinutes] = persisted.manualKeepMinutes
        prefs[keys.softKeepSeconds] = persisted.softKeepSeconds
    }

    // Blank strings are removed rather than stored, so a string saved through this helper never
    // comes back as blank; title and subtitle bypass it and can still hold a blank value.
    private fun writeString(prefs: androidx.datastore.preferences.core.MutablePreferences, key: Preferences.Key<String>, value: String?) {
        if (value.isNullOrBlank()) prefs.remove(key) else prefs[key] = value
    }

    // Only null removes the key; zero and negative values are stored as given.
    private fun writeLong(prefs: androidx.datastore.preferences.core.MutablePreferences, key: Preferences.Key<Long>, value: Long?) {
        if (value == null) prefs.remove(key) else prefs[key] = value
    }

    // Same rule as writeLong: a value of 0 is kept and counts as payload on the next read.
    private fun writeInt(prefs: androidx.datastore.preferences.core.MutablePreferences, key: Preferences.Key<Int>, value: Int?) {
        if (value == null) prefs.remove(key) else prefs[key] = value
    }

    // Groups one slot's twenty typed keys so readSelection and writeSelection work for either mode
    // without duplicated code.
    private data class KeySet(
        val recommendId: Preferences.Key<Long>,
        val bizScene: Preferences.Key<String>,
        val targetType: Preferences.Key<Int>,
        val contentId: Preferences.Key<Long>,
        val contentType: Preferences.Key<Int>,
        val assistantKind: Preferences.Key<String>,
        val title: Preferences.Key<String>,
        val subtitle: Preferences.Key<String>,
        val cover: Preferences.Key<String>,
        val coverResourceType: Preferences.Key<String>,
        val coverResourceId: Preferences.Key<Long>,
        val coverVersion: Preferences.Key<Int>,
        val audioUrl: Preferences.Key<String>,
        val source: Preferences.Key<String>,
        val sceneCode: Preferences.Key<String>,
        val strategy: Preferences.Key<String>,
        val selectedAt: Preferences.Key<Long>,
        val expireAt: Preferences.Key<Long>,
        val manualKeepMinutes: Preferences.Key<Int>,
        val softKeepSeconds: Preferences.Key<Int>,
    ) {
        /**
         * Must name every constructor key; writeSelection relies on it to clear a slot completely.
         */
        val all: List<Preferences.Key<*>> =
            listOf(
                recommendId, bizScene, targetType, contentId, contentType, assistantKind, title, subtitle,
                cover, coverResourceType, coverResourceId, coverVersion, audioUrl, source, sceneCode,
                strategy, selectedAt, expireAt, manualKeepMinutes, softKeepSeconds,
            )

        /**
         * The two prebuilt key sets picked by saveSelection and by the two flows, one per launch
         * mode.
         */
        companion object {
            val sleep =
                KeySet(
                    recommendId = Keys.SLEEP_RECOMMEND_ID,
                    bizScene = Keys.SLEEP_BIZ_SCENE,
                    targetType = Keys.SLEEP_TARGET_TYPE,
                    contentId = Keys.SLEEP_CONTENT_ID,
                    contentType = Keys.SLEEP_CONTENT_TYPE,
                    assistantKind = Keys.SLEEP_ASSISTANT_KIND,
                    title = Keys.SLEEP_TITLE,
                    subtitle = Keys.SLEEP_SUBTITLE,
                    cover = Keys.SLEEP_COVER,
                    coverResourceType = Keys.SLEEP_COVER_RESOURCE_TYPE,
                    coverResourceId = Keys.SLEEP_COVER_RESOURCE_ID,
                    coverVersion = Keys.SLEEP_COVER_VERSION,
                    audioUrl = Keys.SLEEP_AUDIO_URL,
                    source = Keys.SLEEP_SOURCE,
                    sceneCode = Keys.SLEEP_SCENE_CODE,
                    strategy = Keys.SLEEP_STRATEGY,
                    selectedAt = Keys.SLEEP_SELECTED_AT,
                    expireAt = Keys.SLEEP_EXPIRE_AT,
                    manualKeepMinutes = Keys.SLEEP_MANUAL_KEEP_MINUTES,
                    softKeepSeconds = Keys.SLEEP_SOFT_KEEP_SECONDS,
                )

            val nap =
                KeySet(
                    recommendId = Keys.NAP_RECOMMEND_ID,
                    bizScene = Keys.NAP_BIZ_SCENE,
                    targetType = Keys.NAP_TARGET_TYPE,
                    contentId = Keys.NAP_CONTENT_ID,
                    contentType = Keys.NAP_CONTENT_TYPE,
                    assistantKind = Keys.NAP_ASSISTANT_KIND,
                    title = Keys.NAP_TITLE,
                    subtitle = Keys.NAP_SUBTITLE,
                    cover = Keys.NAP_COVER,
                    coverResourceType = Keys.NAP_COVER_RESOURCE_TYPE,
                    coverResourceId = Keys.NAP_COVER_RESOURCE_ID,
                    coverVersion = Keys.NAP_COVER_VERSION,
                    audioUrl = Keys.NAP_AUDIO_URL,
                    source = Keys.NAP_SOURCE,
                    sceneCode = Keys.NAP_SCENE_CODE,
                    strategy = Keys.NAP_STRATEGY,
                    selectedAt = Keys.NAP_SELECTED_AT,
                    expireAt = Keys.NAP_EXPIRE_AT,
                    manualKeepMinutes = Keys.NAP_MANUAL_KEEP_MINUTES,
                    softKeepSeconds = Keys.NAP_SOFT_KEEP_SECONDS,
                )
        }
    }

    // The string names are the identifiers saved on disk: renaming one makes earlier stored values
    // for that field unreadable, and reusing a name with a different key type would meet values of
    // the old type.
    private object Keys {
        val SLEEP_RECOMMEND_ID = longPreferencesKey("sleep_recommend_id")
        val SLEEP_BIZ_SCENE = stringPreferencesKey("sleep_biz_scene")
        val SLEEP_TARGET_TYPE = intPreferencesKey("sleep_target_type")
        val SLEEP_CONTENT_ID = longPreferencesKey("sleep_content_id")
        val SLEEP_CONTENT_TYPE = intPreferencesKey("sleep_content_type")
        val SLEEP_ASSISTANT_KIND = stringPreferencesKey("sleep_assistant_kind")
        val SLEEP_TITLE = stringPreferencesKey("sleep_title")
        val SLEEP_SUBTITLE = stringPreferencesKey("sleep_subtitle")
        val SLEEP_COVER = stringPreferencesKey("sleep_cover")
        val SLEEP_COVER_RESOURCE_TYPE = stringPreferencesKey("sleep_cover_resource_type")
        val SLEEP_COVER_RESOURCE_ID = longPreferencesKey("sleep_cover_resource_id")
        val SLEEP_COVER_VERSION = intPreferencesKey("sleep_cover_version")
        val SLEEP_AUDIO_URL = stringPreferencesKey("sleep_audio_url")
        val SLEEP_SOURCE = stringPreferencesKey("sleep_source")
        val SLEEP_SCENE_CODE = stringPreferencesKey("sleep_scene_code")
        val SLEEP_STRATEGY = stringPreferencesKey("sleep_strategy")
        val SLEEP_SELECTED_AT = longPreferencesKey("sleep_selected_at")
        val SLEEP_EXPIRE_AT = longPreferencesKey("sleep_expire_at")
        val SLEEP_MANUAL_KEEP_MINUTES = intPreferencesKey("sleep_manual_keep_minutes")
        val SLEEP_SOFT_KEEP_SECONDS = intPreferencesKey("sleep_soft_keep_seconds")

        /**
         * Nap names mirror the sleep names with a different prefix; because both slots share one
         * file, every nap name must stay distinct from every sleep name.
         */
        val NAP_RECOMMEND_ID = longPreferencesKey("nap_recommend_id")
        val NAP_BIZ_SCENE = stringPreferencesKey("nap_biz_scene")
        val NAP_TARGET_TYPE = intPreferencesKey("nap_target_type")
        val NAP_CONTENT_ID = longPreferencesKey("nap_content_id")
        val NAP_CONTENT_TYPE = intPreferencesKey("nap_content_type")
        val NAP_ASSISTANT_KIND = stringPreferencesKey("nap_assistant_kind")
        val NAP_TITLE = stringPreferencesKey("nap_title")
        val NAP_SUBTITLE = stringPreferencesKey("nap_subtitle")
        val NAP_COVER = stringPreferencesKey("nap_cover")
        val NAP_COVER_RESOURCE_TYPE = stringPreferencesKey("nap_cover_resource_type")
        val NAP_COVER_RESOURCE_ID = longPreferencesKey("nap_cover_resource_id")
        val NAP_COVER_VERSION = intPreferencesKey("nap_cover_version")
        val NAP_AUDIO_URL = stringPreferencesKey("nap_audio_url")
        val NAP_SOURCE = stringPreferencesKey("nap_source")
        val NAP_SCENE_CODE = stringPreferencesKey("nap_scene_code")
        val NAP_STRATEGY = stringPreferencesKey("nap_strategy")
        val NAP_SELECTED_AT = longPreferencesKey("nap_selected_at")
        val NAP_EXPIRE_AT = longPreferencesKey("nap_expire_at")
        val NAP_MANUAL_KEEP_MINUTES = intPreferencesKey("nap_manual_keep_minutes")
        val NAP_SOFT_KEEP_SECONDS = intPreferencesKey("nap_soft_keep_seconds")
    }
}
