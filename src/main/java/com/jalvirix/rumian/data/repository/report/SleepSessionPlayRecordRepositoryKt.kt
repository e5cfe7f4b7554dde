/*
 * Builds a new play-record entity for a session from a playback target. The display, mix and sound
 * fields are copied unchanged, and every timing field is filled from one timestamp. The
 * repository's startOrResume calls this with the current time before passing the entity to the
 * DAO.
 */
package com.jalvirix.rumian.data.repository.report

import com.jalvirix.rumian.capability.playback.sleeprecord.SleepReportPlaybackTarget
import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity

/**
 * Only sessionId and nowMillis come from the caller. Every other field, including itemKey,
 * durationSec and lastProgressSec, is copied from the target under the same name.
 */
internal fun SleepReportPlaybackTarget.toEntity(
    sessionId: Long,
    nowMillis: Long
): SleepSessionPlayRecordEntity {
    // Every timestamp is nowMillis and totalPlayMs is 0, so the record starts with zero length and
    // is active from nowMillis. For example, nowMillis 1000 gives start 1000 and last seen 1000.
    return SleepSessionPlayRecordEntity(
        sessionId = sessionId,
        itemKey = itemKey,
        targetType = targetType,
        targetId = targetId,
        contentType = contentType,
        title = title,
        subtitle = subtitle,
        cover = cover,
        brief = brief,
        mixKey = mixKey,
        iconCode1 = iconCode1,
        iconCode2 = iconCode2,
        iconCode3 = iconCode3,
        colorHex1 = colorHex1,
        colorHex2 = colorHex2,
        colorHex3 = colorHex3,
        soundName1 = soundName1,
        soundName2 = soundName2,
        soundName3 = soundName3,
        sound1Id = sound1Id,
        sound1Volume = sound1Volume,
        sound2Id = sound2Id,
        sound2Volume = sound2Volume,
        sound3Id = sound3Id,
        sound3Volume = sound3Volume,
        durationSec = durationSec,
        lastProgressSec = lastProgressSec,
        firstStartMillis = nowMillis,
        lastSeenMillis = nowMillis,
        activeStartMillis = nowMillis,
        totalPlayMs = 0L,
        createdAtMillis = nowMillis,
        updatedAtMillis = nowMillis
    )
}
