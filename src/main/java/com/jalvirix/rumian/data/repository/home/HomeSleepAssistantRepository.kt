/*
 * Fetches the home sleep assistant's recommended selection, saves a user's choice and reports
 * events through ApiService, each wrapped in a Result. getDefault sends the current local minute
 * of day, ISO weekday and time zone id, plus fields of any cached selection, then turns the
 * response into a SleepAssistantSelectionUi stamped with the current time. saveChoice and
 * reportEvent copy selection fields into request bodies. reportEvent also accepts a null
 * selection, in which case only the mode and event type are non-null.
 */
package com.jalvirix.rumian.data.repository.home

import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.SleepAssistantChoiceBody
import com.jalvirix.rumian.core.network.dto.SleepAssistantDefaultDto
import com.jalvirix.rumian.core.network.dto.SleepAssistantEventBody
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.withoutUnsupportedMixCover
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/**
 * Every call catches Exception other than cancellation and returns Result.failure, so network and
 * business errors reach callers only through the Result.
 */
@Singleton
class HomeSleepAssistantRepository @Inject constructor(
    private val apiService: ApiService,
) {
    internal suspend fun getDefault(
        mode: SleepLaunchMode,
        cached: SleepAssistantSelectionUi?,
    ): Result<SleepAssistantSelectionUi> = try {
        // One Calendar snapshot feeds both the minute of day and the weekday, so they describe the
        // same instant; for example, 23:15 gives 23 * 60 + 15 = 1395.
        val now = Calendar.getInstance()
        // requireData throws when the code is not 200 or data is null, and the catch below turns
        // that into Result.failure.
        val response = apiService.getSleepAssistantDefault(
            mode.apiValue,
            now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE),
            now.get(Calendar.DAY_OF_WEEK).toIsoWeekday(),
            TimeZone.getDefault().id,
            cached?.selectedAtMillis,
            cached?.source,
            cached?.sceneCode,
            cached?.recommendTargetType,
            cached?.recommendContentId,
        ).requireData("睡眠助手推荐失败")
        // The timestamp is read after the response arrives, so the expiry window counts from
        // receipt rather than from the request.
        Result.success(response.toSelection(System.currentTimeMillis()))
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating instead of reporting it as an
        // ordinary failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    internal suspend fun saveChoice(
        mode: SleepLaunchMode,
        selection: SleepAssistantSelectionUi,
    ): Result<Unit> = try {
        // A selection with no source is saved as "manual". requireSuccess checks only the response
        // code and ignores any data.
        apiService.saveSleepAssistantChoice(
            SleepAssistantChoiceBody(
                mode.apiValue,
                selection.sceneCode,
                selection.source ?: "manual",
                selection.strategy,
                selection.recommendTargetType,
                selection.recommendContentId,
                selection.contentType,
                selection.title,
                selection.subtitle,
            ),
        ).requireSuccess("保存睡眠助手选择失败")
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    internal suspend fun reportEvent(
        mode: SleepLaunchMode,
        selection: SleepAssistantSelectionUi?,
        eventType: String,
    ): Result<Unit> = try {
        // With a null selection, every selection-derived field is sent as null.
        apiService.reportSleepAssistantEvent(
            SleepAssistantEventBody(
                mode.apiValue,
                selection?.sceneCode,
                selection?.source,
                selection?.strategy,
                selection?.recommendTargetType,
                selection?.recommendContentId,
                selection?.contentType,
                eventType,
            ),
        ).requireSuccess("上报睡眠助手事件失败")
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Target types 1 to 4 map to a content kind; any other value leaves assistantKind null.
     */
    private fun SleepAssistantDefaultDto.toSelection(nowMillis: Long): SleepAssistantSelectionUi {
        val kind = when (recommendTargetType) {
            4 -> SleepAssistantContentKind.Audio
            3 -> SleepAssistantContentKind.Story
            2 -> SleepAssistantContentKind.Meditation
            1 -> SleepAssistantContentKind.Mix
            else -> null
        }
        // A missing expiry defaults to 21,600 seconds, and anything below 60 is raised to 60; for
        // example, 30 becomes 60 * 1000 = 60,000 ms. Multiplying by 1000L makes the product a
        // Long.
        val expiresMillis = (expiresInSeconds ?: 21_600).coerceAtLeast(60) * 1000L
        // Blank or missing text falls back to fixed defaults after trimming. The subtitle tries
        // reasonText before its fixed phrase. source defaults to "auto", manualKeepMinutes to 30
        // and softKeepSeconds to 21,600, and the result passes through withoutUnsupportedMixCover
        // before it is returned.
        return SleepAssistantSelectionUi(
            recommendId = recommendId,
            bizScene = bizScene ?: "HOME_SLEEP_ASSISTANT",
            recommendTargetType = recommendTargetType,
            recommendContentId = recommendContentId,
            contentType = contentType,
            assistantKind = kind,
            title = title?.trim().orEmpty().ifBlank { "睡眠助手" },
            subtitle = subtitle?.trim().orEmpty().ifBlank {
                reasonText?.trim().orEmpty().ifBlank { "根据当前时间推荐" }
            },
            cover = cover,
            coverResourceType = coverResourceType,
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            audioUrl = audioUrl,
            source = source ?: "auto",
            sceneCode = sceneCode,
            strategy = strategy,
            selectedAtMillis = nowMillis,
            expireAtMillis = nowMillis + expiresMillis,
            manualKeepMinutes = manualKeepMinutes ?: 30,
            softKeepSeconds = softKeepSeconds ?: 21_600,
        ).withoutUnsupportedMixCover()
    }
}
