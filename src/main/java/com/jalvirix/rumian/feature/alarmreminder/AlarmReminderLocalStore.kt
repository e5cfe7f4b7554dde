package com.jalvirix.rumian.feature.alarmreminder

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Offline-first store of the daily reminders: the settings, the ids changed locally and not yet
 * synced (dirty), and the ids deleted locally whose server delete is still pending.
 */
@Singleton
class AlarmReminderLocalStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val preferences = context.applicationContext
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @Synchronized
    fun getAll(): List<AlarmReminderSetting> {
        return preferences.getStringSet(KEY_SETTINGS, emptySet()).orEmpty()
            .map { decode(JSONObject(it)) }
            .sortedBy { it.createdAtMillis }
    }

    fun get(clientId: String): AlarmReminderSetting? = getAll().firstOrNull { it.clientId == clientId }

    fun count(): Int = getAll().size

    /** A local change: stored and marked dirty until the server has it. */
    @Synchronized
    fun save(setting: AlarmReminderSetting) {
        put(setting)
        edit(KEY_DIRTY) { it + setting.clientId }
    }

    @Synchronized
    fun saveSynced(setting: AlarmReminderSetting) {
        put(setting)
        clearDirty(setting.clientId)
    }

    @Synchronized
    fun markDeleted(clientId: String) {
        removeSyncedLocal(clientId)
        edit(KEY_DELETED) { it + clientId }
    }

    @Synchronized
    fun removeSyncedLocal(clientId: String) {
        writeSettings(getAll().filter { it.clientId != clientId })
        clearDirty(clientId)
    }

    fun clearDirty(clientId: String) = edit(KEY_DIRTY) { it - clientId }

    fun clearDeleted(clientId: String) = edit(KEY_DELETED) { it - clientId }

    fun dirtyClientIds(): Set<String> = ids(KEY_DIRTY)

    fun deletedClientIds(): Set<String> = ids(KEY_DELETED)

    private fun put(setting: AlarmReminderSetting) {
        writeSettings(getAll().filter { it.clientId != setting.clientId } + setting)
    }

    private fun writeSettings(settings: List<AlarmReminderSetting>) {
        preferences.edit().putStringSet(KEY_SETTINGS, settings.map { encode(it).toString() }.toSet()).commit()
    }

    private fun ids(key: String): Set<String> = preferences.getStringSet(key, emptySet()).orEmpty().toSet()

    @Synchronized
    private fun edit(key: String, change: (Set<String>) -> Set<String>) {
        preferences.edit().putStringSet(key, change(ids(key))).commit()
    }

    private fun encode(setting: AlarmReminderSetting) = JSONObject()
        .put("clientId", setting.clientId)
        .put("serverId", setting.serverId ?: 0L)
        .put("type", setting.type.code)
        .put("enabled", setting.enabled)
        .put("hour", setting.hour)
        .put("minute", setting.minute)
        .put("repeatDays", setting.repeatDays)
        .put("createdAtMillis", setting.createdAtMillis)

    private fun decode(json: JSONObject) = AlarmReminderSetting(
        clientId = json.getString("clientId"),
        serverId = json.optLong("serverId").takeIf { it > 0 },
        type = AlarmReminderType.fromCode(json.getString("type")),
        enabled = json.getBoolean("enabled"),
        hour = json.getInt("hour"),
        minute = json.getInt("minute"),
        repeatDays = json.getInt("repeatDays"),
        createdAtMillis = json.getLong("createdAtMillis"),
    )

    private companion object {
        const val PREFERENCES_NAME = "alarm_reminders"
        const val KEY_SETTINGS = "settings"
        const val KEY_DIRTY = "dirty_client_ids"
        const val KEY_DELETED = "deleted_client_ids"
    }
}
