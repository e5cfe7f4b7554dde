/*
 * Helpers for the sleep assistant repository: mapping launch modes to API strings, turning non-200
 * responses into ApiBusinessException with a fallback message, and converting Calendar weekdays to
 * ISO numbering.
 */
@file:JvmName("HomeSleepAssistantRepositoryKt")

package com.jalvirix.rumian.data.repository.home

import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import java.util.Calendar

internal val SleepLaunchMode.apiValue: String
    get() = when (this) {
        SleepLaunchMode.Sleep -> "SLEEP"
        SleepLaunchMode.Nap -> "NAP"
    }

internal fun <T> ApiResponse<T>.requireData(defaultMessage: String): T {
    // A blank server msg is replaced by defaultMessage.
    if (code != 200 || data == null) throw ApiBusinessException(code, msg.ifBlank { defaultMessage })
    return data
}

internal fun ApiResponse<*>.requireSuccess(defaultMessage: String) {
    if (code != 200) throw ApiBusinessException(code, msg.ifBlank { defaultMessage })
}

/**
 * Calendar numbers Sunday as 1, while ISO runs Monday 1 to Sunday 7, so SUNDAY maps to 7;
 * unexpected values become 1.
 */
internal fun Int.toIsoWeekday(): Int = when (this) {
    Calendar.MONDAY -> 1
    Calendar.TUESDAY -> 2
    Calendar.WEDNESDAY -> 3
    Calendar.THURSDAY -> 4
    Calendar.FRIDAY -> 5
    Calendar.SATURDAY -> 6
    Calendar.SUNDAY -> 7
    else -> 1
}
