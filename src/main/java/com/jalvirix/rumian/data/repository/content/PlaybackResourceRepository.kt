/*
 * Turns a sound or audio id into a playable URI, choosing between a locally stored authorization
 * snapshot and a fresh server call. The public entry points read the current session and pass an
 * online call into resolve, which goes offline-only when there is no network, prefers a fully
 * cached non-preview snapshot when online, then calls the server and stores its answer through
 * playResourceAuthDao. Failures that look like I/O or server-side errors fall back to any usable
 * local snapshot, previews included. Local snapshots are ranked by last use, filtered by expiry,
 * owner and VIP rules, and touched on each use so later lookups favour them.
 */
package com.jalvirix.rumian.data.repository.content

import android.net.Uri
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.PlayResourceAuthDao
import com.jalvirix.rumian.core.database.entity.PlayResourceAuthEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.NetworkStatusProvider
import com.jalvirix.rumian.core.network.UserSession
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

/**
 * 播放鉴权资源仓库。
 *
 * 设计目标：
 * - 播放时优先使用离线鉴权 + 音频全缓存的本地资源，减少网络访问。
 * - 在线模式时优先命中文件缓存；音频尚未缓存时才再向后端刷新鉴权地址。
 * - 离线模式下不访问网络；只有全缓存命中时才允许启动播放。
 */
@Singleton
class PlaybackResourceRepository @Inject constructor(
    private val api: ApiService,
    private val mediaCacheManager: MediaCacheManager,
    private val audioDao: AudioDao,
    private val playResourceAuthDao: PlayResourceAuthDao,
    private val networkStatusProvider: NetworkStatusProvider,
    private val userSessionManager: UserSessionManager
) {

    // 白噪音播放入口：根据 soundId 获取可用于播放的 URI。
    suspend fun resolveSound(soundId: Int): ResolvedPlayResource {
        // The session is read once and reused for every owner and VIP check in this call, so a
        // session change mid-resolution does not affect it.
        val session = userSessionManager.sessionFlow.first()
        return resolve(
            resourceType = RESOURCE_TYPE_SOUND,
            resourceId = soundId.toLong(),
            session = session
        ) {
            requireData(
                api.getSoundPlayInfo(soundId),
                defaultMessage = "获取白噪音播放信息失败"
            )
        }
    }

    // 音频容器播放入口：根据 audioId 获取可用于播放的 URI。
    suspend fun resolveAudio(audioId: Long): ResolvedPlayResource {
        val session = userSessionManager.sessionFlow.first()
        // When no audio row exists the version is null and resolveLocal then applies no version
        // filter, so any stored snapshot for this id can match.
        val expectedVersion = audioDao.getByIdOnce(audioId)?.version
        return resolve(
            resourceType = RESOURCE_TYPE_AUDIO,
            resourceId = audioId,
            session = session,
            expectedVersion = expectedVersion
        ) {
            requireData(
                api.getAudioPlayInfo(audioId),
                defaultMessage = "获取音频播放信息失败"
            )
        }
    }

    // 离线补播：强制只尝试拿本地鉴权资源，不联网。
    suspend fun resolveCachedSound(
        soundId: Int,
        allowPreview: Boolean = false
    ): ResolvedPlayResource? {
        // Returns null rather than throwing when nothing usable is stored; preview snapshots are
        // considered only when allowPreview is true.
        val session = userSessionManager.sessionFlow.first()
        return resolveLocal(
            resourceType = RESOURCE_TYPE_SOUND,
            resourceId = soundId.toLong(),
            session = session,
            allowPreview = allowPreview
        )
    }

    // 当调用方已经拿到最新 playInfo 时，
    // 不再重复请求后端，直接把该 playInfo 转成“本次可用”的播放资源。
    suspend fun resolveKnownSoundPlayInfo(
        soundId: Int,
        info: ResourcePlayInfoDto
    ): ResolvedPlayResource {
        val session = userSessionManager.sessionFlow.first()
        // A blank or missing resourceType becomes "sound" and a missing or non-positive resourceId
        // becomes soundId, so the stored entity is keyed the same way the lookup later queries it.
        val normalizedInfo = info.copy(
            resourceType = info.resourceType
                ?.trim()
                ?.lowercase()
                ?.takeIf { it.isNotBlank() }
                ?: RESOURCE_TYPE_SOUND,
            resourceId = info.resourceId?.takeIf { it > 0L } ?: soundId.toLong()
        )
        // With no play URL in the given info there is nothing to play online, so only local
        // snapshots (previews allowed) are tried, and an IllegalStateException is thrown if none
        // qualifies.
        return if (normalizedInfo.playUrl?.trim().isNullOrBlank()) {
            resolveOffline(
                resourceType = RESOURCE_TYPE_SOUND,
                resourceId = soundId.toLong(),
                session = session
            )
        } else {
            try {
                // 成功时落库，便于后续离线与缓存策略使用。
                resolveOnline(
                    info = normalizedInfo,
                    fallbackResourceType = RESOURCE_TYPE_SOUND,
                    fallbackResourceId = soundId.toLong(),
                    session = session
                )
            } catch (throwable: Throwable) {
                // 服务器暂不可用时，如果音频本身已经全缓存，就继续使用最近一次鉴权快照回退播放。
                if (!canFallbackToCachedFile(throwable)) {
                    throw throwable
                }
                resolveOfflineOrThrow(
                    resourceType = RESOURCE_TYPE_SOUND,
                    resourceId = soundId.toLong(),
                    session = session,
                    cause = throwable
                )
            }
        }
    }

    /**
     * Offline goes straight to local lookup with previews allowed; online first tries a local full
     * (non-preview) snapshot, and only on a miss calls the server. A blank URL in the server reply
     * throws IllegalStateException from resolveOnline, which canFallbackToCachedFile rejects, so
     * it is rethrown.
     */
    private suspend fun resolve(
        resourceType: String,
        resourceId: Long,
        session: UserSession,
        expectedVersion: Int? = null,
        onlineCall: suspend () -> ResourcePlayInfoDto
    ): ResolvedPlayResource {
        if (!networkStatusProvider.isConnected()) {
            return resolveOffline(resourceType, resourceId, session, expectedVersion)
        }

        resolveLocal(
            resourceType = resourceType,
            resourceId = resourceId,
            session = session,
            allowPreview = false,
            expectedVersion = expectedVersion
        )?.let { return it }

        // 线上模式：先尝试清理过期鉴权记录（无关成功与否，都不阻塞主流程）。
        cleanupExpiredBestEffort()

        return try {
            // 在线尝试刷新远端鉴权信息；成功则更新本地。
            resolveOnline(onlineCall(), resourceType, resourceId, session)
        } catch (throwable: Throwable) {
            // 线上失败（常见于 503/网络抖动）时，如果音频已缓存完整，降级使用本地鉴权继续播放。
            if (!canFallbackToCachedFile(throwable)) {
                throw throwable
            }
            resolveOfflineOrThrow(
                resourceType = resourceType,
                resourceId = resourceId,
                session = session,
                expectedVersion = expectedVersion,
                cause = throwable
            )
        }
    }

    /**
     * The returned URI keeps the query string from the server, while the stored copy has it
     * removed by stripSignedQuery. Nothing is stored when cacheKey is blank, and canUseLocalAuth
     * would reject such a row anyway.
     */
    private suspend fun resolveOnline(
        info: ResourcePlayInfoDto,
        fallbackResourceType: String,
        fallbackResourceId: Long,
        session: UserSession
    ): ResolvedPlayResource {
        val uri = info.playUrl?.trim().orEmpty().ifBlank {
            error("音频资源暂不可用")
        }
        if (!info.cacheKey.isNullOrBlank()) {
            playResourceAuthDao.upsert(
                toAuthEntity(
                    info = info,
                    fallbackResourceType = fallbackResourceType,
                    fallbackResourceId = fallbackResourceId,
                    session = session
                )
            )
        }
        return ResolvedPlayResource(
            uri = Uri.parse(uri),
            info = info
        )
    }

    /**
     * The local failure itself is dropped; the IOException carries the original online failure as
     * its cause.
     */
    private suspend fun resolveOfflineOrThrow(
        resourceType: String,
        resourceId: Long,
        session: UserSession,
        expectedVersion: Int? = null,
        cause: Throwable
    ): ResolvedPlayResource {
        return try {
            resolveOffline(resourceType, resourceId, session, expectedVersion)
        } catch (fallbackThrowable: Throwable) {
            throw IOException("服务器暂不可用，且该音频尚未缓存", cause)
        }
    }

    private suspend fun resolveOffline(
        resourceType: String,
        resourceId: Long,
        session: UserSession,
        expectedVersion: Int? = null
    ): ResolvedPlayResource {
        return resolveLocal(
            resourceType = resourceType,
            resourceId = resourceId,
            session = session,
            allowPreview = true,
            expectedVersion = expectedVersion
        ) ?: throw IllegalStateException("当前无网络，且该音频尚未缓存")
    }

    // 从 Room 读取一份“可用于播放”的鉴权资源快照。
    //
    // 注意：即使之前缓存过完整音频，只要本地鉴权已过期，也必须继续走在线刷新。
    private suspend fun resolveLocal(
        resourceType: String,
        resourceId: Long,
        session: UserSession,
        allowPreview: Boolean,
        expectedVersion: Int? = null
    ): ResolvedPlayResource? {
        // One timestamp is used for expiry checks, the touch and the remaining-seconds value so
        // they agree.
        val nowMs = System.currentTimeMillis()
        val candidates = playResourceAuthDao.getByResource(resourceType, resourceId)
        // Non-preview snapshots are searched first; preview rows are searched only if none
        // qualifies and allowPreview is true. Within each group the most recently used, then most
        // recently authorized, row that passes canUseLocalAuth wins.
        val auth = candidates
            .filterNot { it.isPreview }
            .filter { expectedVersion == null || it.version == expectedVersion }
            .sortedWith(localAuthComparator())
            .firstOrNull { canUseLocalAuth(it, session, nowMs) }
            ?: candidates
                .takeIf { allowPreview }
                ?.filter { it.isPreview }
                ?.filter { expectedVersion == null || it.version == expectedVersion }
                ?.sortedWith(localAuthComparator())
                ?.firstOrNull { canUseLocalAuth(it, session, nowMs) }
            ?: return null

        val uri = auth.playUrl?.trim().orEmpty()
        if (uri.isBlank()) return null
        val parsedUri = Uri.parse(uri)
        // 离线只允许播放“已经完整缓存”的资源。
        if (!mediaCacheManager.isAudioFullyCached(parsedUri)) return null
        // Updating lastUsedAtMs makes this row rank first in localAuthComparator next time.
        playResourceAuthDao.touch(
            resourceType = auth.resourceType,
            resourceId = auth.resourceId,
            playType = auth.playType,
            lastUsedAtMs = nowMs
        )
        return ResolvedPlayResource(
            uri = parsedUri,
            info = auth.toPlayInfoDto(nowMs)
        )
    }

    /**
     * Example: rows with lastUsedAtMs 500 and 900 order as 900 then 500; equal lastUsedAtMs falls
     * back to the later authorizedAtMs.
     */
    private fun localAuthComparator(): Comparator<PlayResourceAuthEntity> {
        return compareByDescending<PlayResourceAuthEntity> { it.lastUsedAtMs }
            .thenByDescending { it.authorizedAtMs }
    }

    /**
     * Preview rows skip the owner and VIP checks once their key and expiry pass. A row granted by
     * "vip" or marked requiresVip needs both a matching owner and a VIP session; any other full
     * row is allowed.
     */
    private fun canUseLocalAuth(
        auth: PlayResourceAuthEntity,
        session: UserSession,
        nowMs: Long
    ): Boolean {
        if (auth.cacheKey.isNullOrBlank()) return false
        if (!isLocalAuthTimeValid(auth, nowMs)) return false
        if (auth.isPreview) return true

        val grantedBy = auth.grantedBy.orEmpty().trim().lowercase()
        val ownerAllowed = isOwnerOk(auth, session)
        return when {
            grantedBy == GRANT_VIP -> ownerAllowed && session.isVip
            auth.requiresVip -> ownerAllowed && session.isVip
            else -> true
        }
    }

    private fun isOwnerOk(
        auth: PlayResourceAuthEntity,
        session: UserSession
    ): Boolean {
        // A stored owner of 0 or less means the row is unbound and usable by any session. Example:
        // owner 42 passes only when the session is logged in with userId 42.
        val ownerUserId = auth.authorizedUserId
        if (ownerUserId <= 0L) return true
        return session.isLoggedIn && session.userId > 0L && session.userId == ownerUserId
    }

    private fun isLocalAuthTimeValid(
        auth: PlayResourceAuthEntity,
        nowMs: Long
    ): Boolean {
        // A zero or negative expiry counts as invalid, as does one at or before now.
        if (auth.expiresAtMs <= 0L || auth.expiresAtMs <= nowMs) return false
        return true
    }

    // 清理过期缓存记录，不影响正常播放流程。
    private suspend fun cleanupExpiredBestEffort() {
        // The threshold is now minus one day, and runCatching swallows any failure so playback
        // continues.
        runCatching {
            playResourceAuthDao.deleteExpired(
                System.currentTimeMillis() - EXPIRED_CLEANUP_GRACE_MS
            )
        }
    }

    // 把服务端返回的播放鉴权结果转化为本地表示，供后续离线使用。
    //
    // 当前统一策略：
    // - 服务端下发的 authExpiresIn 优先，但不超过 30 天；
    // - VIP 内容鉴权保存 24 小时；
    // - 试听内容鉴权保存 30 分钟；
    // - 其余内容鉴权保存 30 天。
    private fun toAuthEntity(
        info: ResourcePlayInfoDto,
        fallbackResourceType: String,
        fallbackResourceId: Long,
        session: UserSession
    ): PlayResourceAuthEntity {
        // Expiry example: authExpiresIn 3600 gives expiresAtMs = now + 3,600,000. A row is unbound
        // (owner 0) unless shouldBindToUser holds, and canCache is true unless the server sent
        // false explicitly.
        val now = System.currentTimeMillis()
        val playType = info.normalizedPlayType()
        val isPreview = info.isPreviewPlayback()
        val safeAuthExpiresInSec = info.safeAuthExpiresInSec(isPreview)
        return PlayResourceAuthEntity(
            resourceType = info.resourceType?.trim()?.lowercase()?.takeIf { it.isNotBlank() }
                ?: fallbackResourceType,
            resourceId = info.resourceId?.takeIf { it > 0 } ?: fallbackResourceId,
            playType = playType,
            isPreview = isPreview,
            trialSeconds = info.trialSeconds?.takeIf { it > 0 },
            durationSec = info.durationSec,
            totalDurationSec = info.totalDurationSec,
            version = info.version,
            cacheKey = info.cacheKey?.trim().orEmpty(),
            cachePolicy = info.cachePolicy?.trim(),
            canCache = info.canCache != false,
            // 去掉查询参数与片段后保存。
            playUrl = info.playUrl?.let(::stripSignedQuery),
            expiresInSec = safeAuthExpiresInSec,
            expiresAtMs = now + safeAuthExpiresInSec * 1000L,
            requiresVip = info.requiresVip == true,
            grantedBy = info.grantedBy?.trim(),
            bgmSoundId = info.bgmSoundId,
            bgmVolume = info.bgmVolume,
            authorizedUserId = if (session.shouldBindToUser(info)) session.userId else 0L,
            authorizedAtMs = now,
            lastUsedAtMs = now
        )
    }

    /**
     * A positive server value wins but is capped: 5,000,000 becomes 2,592,000 seconds. Without
     * one, previews get 1,800, VIP content 86,400 and everything else 2,592,000 seconds.
     */
    private fun ResourcePlayInfoDto.safeAuthExpiresInSec(isPreview: Boolean): Long {
        // 防御服务端异常配置：客户端始终有本地上限。
        authExpiresIn?.takeIf { it > 0L }?.let { return it.coerceAtMost(MAX_LOCAL_AUTH_EXPIRES_IN_SEC) }

        val grantedBy = grantedBy.orEmpty().trim().lowercase()
        return when {
            isPreview || grantedBy == GRANT_PREVIEW -> DEFAULT_PREVIEW_AUTH_EXPIRES_IN_SEC
            grantedBy == GRANT_VIP || requiresVip == true -> DEFAULT_VIP_AUTH_EXPIRES_IN_SEC
            else -> DEFAULT_FREE_AUTH_EXPIRES_IN_SEC
        }
    }

    /**
     * Binding needs a logged-in session with a positive userId and content that requires VIP or
     * was granted by "vip"; otherwise 0 is stored as owner.
     */
    private fun UserSession.shouldBindToUser(info: ResourcePlayInfoDto): Boolean {
        // 仅 VIP 资源绑定当前登录用户，其余资源保存为无 owner 的离线鉴权。
        if (isLoggedIn && userId > 0L) {
            val grantedBy = info.grantedBy?.trim()?.lowercase().orEmpty()
            if (info.requiresVip == true || grantedBy == GRANT_VIP) return true
        }
        return false
    }

    // 将本地缓存结构转回播放器可直接使用的鉴权 DTO。
    private fun PlayResourceAuthEntity.toPlayInfoDto(nowMs: Long): ResourcePlayInfoDto {
        // Integer division rounds down, so 500 ms left becomes 0 and is raised to 1; an already
        // expired row reports 0.
        val remainingSeconds = if (expiresAtMs > nowMs) {
            ((expiresAtMs - nowMs) / 1000L).coerceAtLeast(1L)
        } else {
            0L
        }
        return ResourcePlayInfoDto(
            playType,
            trialSeconds,
            playUrl,
            null,
            remainingSeconds,
            resourceType = resourceType,
            resourceId = resourceId,
            version = version,
            durationSec = durationSec,
            totalDurationSec = totalDurationSec,
            bgmSoundId = bgmSoundId,
            bgmVolume = bgmVolume,
            cacheKey = cacheKey,
            cachePolicy = cachePolicy,
            canCache = canCache,
            requiresVip = requiresVip,
            grantedBy = grantedBy
        )
    }

    /**
     * Explicit "preview" or "full" is kept; any other value, including null, is derived from
     * isPreviewPlayback.
     */
    private fun ResourcePlayInfoDto.normalizedPlayType(): String {
        return when (playType?.trim()?.lowercase()) {
            PLAY_TYPE_PREVIEW -> PLAY_TYPE_PREVIEW
            PLAY_TYPE_FULL -> PLAY_TYPE_FULL
            else -> if (isPreviewPlayback()) PLAY_TYPE_PREVIEW else PLAY_TYPE_FULL
        }
    }

    private fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
        val normalizedPlayType = playType?.trim()?.lowercase()
        val normalizedGrantedBy = grantedBy?.trim()?.lowercase()
        // Example: requiresVip true with trialSeconds 60 and no playType counts as preview; the
        // same with playType "full" does not.
        return normalizedPlayType == PLAY_TYPE_PREVIEW ||
            normalizedGrantedBy == GRANT_PREVIEW ||
            (requiresVip == true && (trialSeconds ?: 0) > 0 && normalizedPlayType != PLAY_TYPE_FULL)
    }

    /**
     * The whole cause chain is walked, so an IOException wrapped in another exception still allows
     * fallback. Otherwise the first HttpException decides (502 allows, 404 does not), then the
     * first ApiBusinessException by its code.
     */
    private fun canFallbackToCachedFile(throwable: Throwable): Boolean {
        val chain = generateSequence(throwable) { it.cause }.toList()
        val hasIoCause = chain.any { it is IOException }
        if (hasIoCause) return true

        val httpException = chain.filterIsInstance<HttpException>().firstOrNull()
        if (httpException != null) {
            return httpException.code() >= 500
        }

        val apiException = chain.filterIsInstance<ApiBusinessException>().firstOrNull()
        if (apiException != null) {
            return apiException.code == 503 ||
                apiException.code == 504 ||
                apiException.code >= 500
        }

        return false
    }

    // 把“成功响应必须带 data”的定义收口，避免上层重复判空。
    private fun <T> requireData(
        response: ApiResponse<T>,
        defaultMessage: String
    ): T {
        // A non-200 code or missing data throws ApiBusinessException with the response code, so a
        // 503 reply can fall back to cache while a 200 without data cannot.
        if (response.code != 200 || response.data == null) {
            throw ApiBusinessException(
                code = response.code,
                message = response.msg.ifBlank { defaultMessage }
            )
        }
        return response.data
    }

    /**
     * Clears the query and fragment, keeping scheme, authority and path; if parsing or rebuilding
     * throws, the URL is returned unchanged.
     */
    private fun stripSignedQuery(url: String): String {
        return runCatching {
            Uri.parse(url).buildUpon().clearQuery().fragment(null).build().toString()
        }.getOrDefault(url)
    }

    /**
     * Type, play-type and grant values are compared after trimming and lowercasing. The cleanup
     * grace is 86,400,000 ms; expiry defaults are in seconds: free and the cap 2,592,000, VIP
     * 86,400, preview 1,800.
     */
    private companion object {
        const val RESOURCE_TYPE_SOUND = "sound"
        const val RESOURCE_TYPE_AUDIO = "audio"
        const val PLAY_TYPE_FULL = "full"
        const val PLAY_TYPE_PREVIEW = "preview"
        const val GRANT_PREVIEW = "preview"
        const val GRANT_VIP = "vip"
        const val GRANT_FREE = "free"
        const val GRANT_FULL = "full"
        const val EXPIRED_CLEANUP_GRACE_MS = 24L * 60L * 60L * 1000L
        const val DEFAULT_FREE_AUTH_EXPIRES_IN_SEC = 30L * 24L * 60L * 60L
        const val DEFAULT_VIP_AUTH_EXPIRES_IN_SEC = 24L * 60L * 60L
        const val DEFAULT_PREVIEW_AUTH_EXPIRES_IN_SEC = 30L * 60L
        const val MAX_LOCAL_AUTH_EXPIRES_IN_SEC = 30L * 24L * 60L * 60L
    }
}
