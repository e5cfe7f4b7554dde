/*
 * Loads home-screen topic recommendations from the API and keeps a per-time-bucket copy in a
 * DataStore preferences cache, so a failed or empty fetch can fall back to the last good list.
 * getHomeTopics maps the local minute to a bucket, reads that bucket's snapshot, then calls the
 * API. A non-empty success overwrites the snapshot. An empty list returns the snapshot if there is
 * one. Any thrown error also returns the snapshot, or rethrows with a readable message when there
 * is none. getHomeTopicDetail runs the same path with a larger limit and picks one topic from the
 * result.
 */
package com.jalvirix.rumian.data.repository.home

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.AppTopicDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class HomeTopicRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val api: ApiService
) {
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic element type, so Gson writes and reads the list items as
     * AppTopicDto rather than as untyped maps.
     */
    private val topicListType = object : TypeToken<List<AppTopicDto>>() {}.type

    suspend fun getHomeTopics(
        localMinute: Int,
        weekday: Int,
        limit: Int = 8
    ): Result<HomeTopicResult> = withContext(Dispatchers.IO) {
        runCatching {
            val timeBucket = HomeTopicTimeBucket.fromLocalMinute(localMinute)
            // Read once, before the request, so both the empty-data branch and the catch block can
            // use it; the fallback shows the cache as it stood before this call.
            val cacheSnapshot = readCacheSnapshot(timeBucket)
            try {
                val response = api.getHomeTopics(localMinute, weekday, limit)
                // A non-200 code is thrown here and caught below, so it gets the same cache
                // fallback as a network failure; with no cache, the server's msg becomes the final
                // error text.
                if (response.code != 200) {
                    throw IllegalStateException(response.msg.ifBlank { "获取专题推荐失败" })
                }
                val topics = response.data.orEmpty()
                val now = System.currentTimeMillis()
                // An empty response never overwrites the cache; it prefers a non-empty snapshot
                // and otherwise returns an empty, non-cached result.
                if (topics.isEmpty()) {
                    return@runCatching cacheSnapshot
                        ?.takeIf { it.topics.isNotEmpty() }
                        ?.toResult(fromCache = true)
                        ?: HomeTopicResult(
                            topics = emptyList(),
                            fromCache = false,
                            cachedAtMs = now,
                            timeBucket = timeBucket.code,
                            timeBucketLabel = timeBucket.label
                        )
                }
                // Only this bucket's keys are replaced; snapshots for other buckets stay as they
                // were.
                writeCacheSnapshot(timeBucket, topics, now, localMinute, weekday)
                HomeTopicResult(
                    topics = topics,
                    fromCache = false,
                    cachedAtMs = now,
                    timeBucket = timeBucket.code,
                    timeBucketLabel = timeBucket.label
                )
            } catch (error: Throwable) {
                // Fall back to the cached topics of this time bucket when the request fails
                cacheSnapshot?.takeIf { it.topics.isNotEmpty() }
                    ?.toResult(fromCache = true)
                    ?: throw IllegalStateException(
                        noCacheErrorMessage(error, timeBucket.label),
                        error
                    )
            }
        }
    }

    suspend fun getHomeTopicDetail(
        topicId: Long,
        localMinute: Int,
        weekday: Int
    ): Result<AppTopicDto> = withContext(Dispatchers.IO) {
        runCatching {
            // A limit of 50 widens the search beyond the default of 8. Because it goes through
            // getHomeTopics, the match may come from the cached snapshot, and a topic is found by
            // either its topicId or its id.
            val result = getHomeTopics(localMinute, weekday, 50).getOrThrow()
            result.topics.firstOrNull { topic ->
                topic.topicId == topicId || topic.id == topicId
            } ?: throw IllegalStateException("当前时间段未找到该专题")
        }
    }

    private suspend fun readCacheSnapshot(
        bucket: HomeTopicTimeBucket
    ): HomeTopicCacheSnapshot? {
        val preferences = context.homeTopicCacheDataStore.data.first()
        // A missing or blank JSON string means there is no usable snapshot.
        val topicsJson = preferences[Keys.topicsJson(bucket.code)]?.trim()?.takeIf { it.isNotBlank() }
            ?: return null
        val cachedAtMs = preferences[Keys.cachedAtMs(bucket.code)] ?: return null
        // JSON that fails to parse becomes an empty list and is treated as no cache, not as an
        // error.
        val topics = runCatching {
            gson.fromJson<List<AppTopicDto>>(topicsJson, topicListType).orEmpty()
        }.getOrDefault(emptyList())
        if (topics.isEmpty()) return null

        return HomeTopicCacheSnapshot(
            topics = topics,
            cachedAtMs = cachedAtMs,
            localMinute = preferences[Keys.localMinute(bucket.code)],
            weekday = preferences[Keys.weekday(bucket.code)],
            timeBucket = bucket.code,
            timeBucketLabel = bucket.label
        )
    }

    private suspend fun writeCacheSnapshot(
        bucket: HomeTopicTimeBucket,
        topics: List<AppTopicDto>,
        cachedAtMs: Long,
        localMinute: Int,
        weekday: Int
    ) {
        if (topics.isEmpty()) return
        // If serialization fails, the write is skipped and the previous snapshot stays.
        val topicsJson = runCatching { gson.toJson(topics, topicListType) }.getOrNull() ?: return
        // All four values are written in one edit, so a snapshot's topics and timestamp are stored
        // together.
        context.homeTopicCacheDataStore.edit { preferences ->
            preferences[Keys.topicsJson(bucket.code)] = topicsJson
            preferences[Keys.cachedAtMs(bucket.code)] = cachedAtMs
            preferences[Keys.localMinute(bucket.code)] = localMinute
            preferences[Keys.weekday(bucket.code)] = weekday
        }
    }

    private fun HomeTopicCacheSnapshot.toResult(fromCache: Boolean): HomeTopicResult {
        return HomeTopicResult(
            topics = topics,
            fromCache = fromCache,
            cachedAtMs = cachedAtMs,
            timeBucket = timeBucket,
            timeBucketLabel = timeBucketLabel
        )
    }

    private fun noCacheErrorMessage(
        error: Throwable,
        bucketLabel: String
    ): String {
        // UnknownHostException, SocketTimeoutException and ConnectException are all IOExceptions,
        // so every IO failure gets the generic offline message; other errors keep their own
        // non-blank message.
        return when (error) {
            is UnknownHostException,
            is SocketTimeoutException,
            is ConnectException,
            is IOException -> {
                "当前无网络或服务暂不可用，暂无可显示的${bucketLabel}推荐缓存"
            }

            else -> {
                error.message?.takeIf { it.isNotBlank() }
                    ?: "专题推荐加载失败，暂无可显示的${bucketLabel}推荐缓存"
            }
        }
    }

    /**
     * Each key name ends with the bucket code, so for a code c the topics are stored under
     * "topics_json_c" and each bucket keeps its own snapshot.
     */
    private object Keys {
        fun topicsJson(bucketCode: String) = stringPreferencesKey("topics_json_$bucketCode")
        fun cachedAtMs(bucketCode: String) = longPreferencesKey("cached_at_ms_$bucketCode")
        fun localMinute(bucketCode: String) = intPreferencesKey("local_minute_$bucketCode")
        fun weekday(bucketCode: String) = intPreferencesKey("weekday_$bucketCode")
    }
}
