/*
 * Keeps alarm reminders in a local store in step with a server and arms device alarms from that
 * store. Every public change is written locally and scheduled first, published through settings,
 * and only then sent to the server. A failed send leaves the id in the store's dirty or deleted
 * set. refreshFromServer retries those pending deletes, then pending upserts, before it pulls the
 * server list. The pulled list overwrites only entries with no pending local change.
 */
package com.jalvirix.rumian.data.repository.alarmreminder

import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.AlarmReminderDisableBody
import com.jalvirix.rumian.core.network.dto.AlarmReminderDto
import com.jalvirix.rumian.core.network.dto.AlarmReminderSaveBody
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderLocalStore
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderScheduler
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderSetting
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderType
import com.jalvirix.rumian.feature.alarmreminder.legacyReminderClientId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class AlarmReminderRepository @Inject constructor(
    private val api: ApiService,
    private val localStore: AlarmReminderLocalStore,
    private val scheduler: AlarmReminderScheduler
) {
    /**
     * Seeded from the store once at construction; after that only emitLocal updates it, so every
     * store write must be followed by emitLocal for observers to see it.
     */
    private val _settings = MutableStateFlow(localStore.getAll())
    val settings: StateFlow<List<AlarmReminderSetting>> = _settings.asStateFlow()

    suspend fun refreshFromServer(): Result<Unit> {
        return runCatching {
            // Deletes are pushed before fetching, so confirmed deletions are not returned by the
            // fetch. Each flush swallows its own per-item failures, so a bad item does not abort
            // the refresh.
            flushPendingDeletes()
            flushPendingUpserts()

            // A non-200 code or null data throws here, which fails the whole refresh. Local
            // entries are then neither overwritten nor dropped.
            val remotePayload = requireData(api.getAlarmReminderList(), "查询每日提醒失败")
            val dirtyClientIds = localStore.dirtyClientIds()
            val deletedClientIds = localStore.deletedClientIds()
            // Only the first 10 server entries are read. Ids with pending local changes are still
            // collected into this set even though they are not overwritten, so the drop step below
            // keeps them. Blank ids are skipped entirely.
            val remoteClientIds = remotePayload
                .asSequence()
                .take(10)
                .mapNotNull { dto ->
                    stableClientId(dto)
                        .takeIf { it.isNotBlank() }
                        ?.also { clientId ->
                            if (clientId in dirtyClientIds || clientId in deletedClientIds) return@also

                            // The existing creation time is kept so a refresh does not reset it;
                            // an entry seen for the first time gets the current time.
                            val existing = localStore.get(clientId)
                            val setting = dto.toSetting(
                                clientId = clientId,
                                createdAtMillis = existing?.createdAtMillis ?: System.currentTimeMillis()
                            )
                            localStore.saveSynced(setting)
                            scheduler.apply(setting)
                        }
                }
                .toSet()

            // Drop synced reminders that the server no longer returns, unless they have pending local changes
            localStore.getAll()
                .filter { local ->
                    local.serverId != null &&
                        local.clientId !in remoteClientIds &&
                        local.clientId !in dirtyClientIds &&
                        local.clientId !in deletedClientIds
                }
                .forEach { local ->
                    scheduler.cancel(local.clientId)
                    // Only entries that have a serverId are dropped. A local-only entry, whose
                    // serverId is null, survives even when the server does not list it.
                    localStore.removeSyncedLocal(local.clientId)
                }
            emitLocal()
        }
    }

    /**
     * Only the network part runs inside runCatching. A failure Result therefore means the local
     * save and alarm stand but the server copy is stale.
     */
    suspend fun save(setting: AlarmReminderSetting): Result<Unit> {
        val localSetting = setting
            .normalized()
        localStore.save(localSetting)
        scheduler.apply(localSetting)
        emitLocal()

        return runCatching {
            val payload = requireData(
                api.saveAlarmReminder(localSetting.toBody()),
                "同步每日提醒失败"
            )
            val synced = payload.toSetting(
                clientId = localSetting.clientId,
                createdAtMillis = localSetting.createdAtMillis,
            )
            // The deleted set is read again after the request. A delete made while the request was
            // in flight must not be revived by the server's reply.
            if (localSetting.clientId !in localStore.deletedClientIds()) {
                localStore.saveSynced(synced)
                scheduler.apply(synced)
                emitLocal()
            }
        }
    }

    /**
     * Same local-first flow as save, except that the alarm is cancelled rather than applied.
     */
    suspend fun disable(setting: AlarmReminderSetting): Result<Unit> {
        val localSetting = setting
            .copy(enabled = false)
            .normalized()
        localStore.save(localSetting)
        scheduler.cancel(localSetting.clientId)
        emitLocal()

        return runCatching {
            // The server may confirm a disable with no data; the local setting is then the synced one.
            val response = api.disableAlarmReminder(
                AlarmReminderDisableBody(
                    clientId = localSetting.clientId,
                    type = localSetting.type.code,
                )
            )
            requireSuccess(response, "同步关闭提醒失败")
            if (localSetting.clientId !in localStore.deletedClientIds()) {
                // If the response carries data, the server's version is stored; otherwise the
                // local disabled setting is stored as the synced one.
                localStore.saveSynced(
                    response.data?.toSetting(
                        clientId = localSetting.clientId,
                        createdAtMillis = localSetting.createdAtMillis,
                    ) ?: localSetting
                )
                emitLocal()
            }
        }
    }

    /**
     * The alarm is cancelled and a deletion mark is set before the request. The mark is cleared
     * only when the server confirms; otherwise flushPendingDeletes retries it on the next refresh.
     */
    suspend fun delete(setting: AlarmReminderSetting): Result<Unit> {
        scheduler.cancel(setting.clientId)
        localStore.markDeleted(setting.clientId)
        emitLocal()
        return runCatching {
            requireSuccess(
                api.deleteAlarmReminder(setting.clientId),
                "删除提醒失败"
            )
            localStore.clearDeleted(setting.clientId)
        }
    }

    /**
     * Republishes the store and re-arms the alarm for every stored reminder from scratch.
     */
    fun reloadLocal() {
        emitLocal()
        scheduler.rescheduleAll(localStore.getAll())
    }

    fun currentCount(): Int = localStore.count()

    private suspend fun flushPendingUpserts() {
        val deletedClientIds = localStore.deletedClientIds()
        localStore.dirtyClientIds().forEach { clientId ->
            if (clientId in deletedClientIds) return@forEach

            val setting = localStore.get(clientId)
            // A dirty id with no stored setting has nothing to send, so only its dirty mark is
            // cleared.
            if (setting == null) {
                localStore.clearDirty(clientId)
                return@forEach
            }
            runCatching {
                val payload = requireData(
                    api.saveAlarmReminder(setting.toBody()),
                    "同步每日提醒失败"
                )
                // Unlike save, this neither reschedules nor emits; refreshFromServer emits once at
                // its end.
                if (setting.clientId !in localStore.deletedClientIds()) {
                    localStore.saveSynced(
                        payload.toSetting(
                            clientId = setting.clientId,
                            createdAtMillis = setting.createdAtMillis,
                        )
                    )
                }
            }
        }
    }

    private suspend fun flushPendingDeletes() {
        localStore.deletedClientIds().forEach { clientId ->
            runCatching {
                requireSuccess(
                    api.deleteAlarmReminder(clientId),
                    "删除提醒失败"
                )
                localStore.clearDeleted(clientId)
            }
        }
    }

    private fun emitLocal() {
        _settings.value = localStore.getAll()
    }

    private fun stableClientId(dto: AlarmReminderDto): String {
        // A blank server clientId falls back to a fixed id derived from the reminder type. If the
        // type code is unknown, it yields "", which the refresh filters out.
        return dto.clientId.trim().ifBlank {
            val kind = AlarmReminderType.fromCodeOrNull(dto.type)
            if (kind == null) {
                ""
            } else {
                legacyReminderClientId(kind)
            }
        }
    }

    private fun AlarmReminderDto.toSetting(
        clientId: String,
        createdAtMillis: Long,
    ): AlarmReminderSetting {
        // A serverId of 0 or below becomes null. Out-of-range server values are clamped: for
        // example, hour 25 becomes 23 and repeatDays 0 becomes 1.
        return AlarmReminderSetting(
            clientId = clientId,
            serverId = id?.takeIf { it > 0 },
            type = AlarmReminderType.fromCode(type),
            enabled = enabled,
            hour = hour.coerceIn(0, 23),
            minute = minute.coerceIn(0, 59),
            repeatDays = repeatDays.coerceIn(1, 127),
            createdAtMillis = createdAtMillis,
        )
    }

    private fun AlarmReminderSetting.toBody(): AlarmReminderSaveBody {
        // The setting is normalized again, so the body is always trimmed and clamped even if the
        // caller passed raw values.
        val normalized = normalized()
        return AlarmReminderSaveBody(
            clientId = normalized.clientId,
            type = normalized.type.code,
            enabled = normalized.enabled,
            hour = normalized.hour,
            minute = normalized.minute,
            repeatDays = normalized.repeatDays,
        )
    }

    /**
     * Ensures a valid setting before it reaches the store or scheduler. For example, a minute of
     * -5 becomes 0 and repeatDays 300 becomes 127, so repeatDays is never 0.
     */
    private fun AlarmReminderSetting.normalized(): AlarmReminderSetting {
        return copy(
            clientId = clientId.trim(),
            hour = hour.coerceIn(0, 23),
            minute = minute.coerceIn(0, 59),
            repeatDays = repeatDays.coerceIn(1, 127),
        )
    }

    private fun <T> requireData(response: ApiResponse<T>, defaultMessage: String): T {
        // Data is returned only when the code is 200 and data is non-null. Otherwise this throws
        // IllegalStateException with the server message, or with defaultMessage when that message
        // is blank.
        return response.data?.takeIf { response.code == 200 }
            ?: error(response.msg.ifBlank { defaultMessage })
    }

    private fun requireSuccess(response: ApiResponse<*>, defaultMessage: String) {
        // Checks only the code and ignores data, for calls whose success may carry no payload.
        check(response.code == 200) { response.msg.ifBlank { defaultMessage } }
    }
}
