/*
 * Declares a Preferences DataStore named "home_topic_cache" through the preferencesDataStore
 * delegate, so each access returns the same store instance.
 */
@file:JvmName("HomeTopicRepositoryKt")

package com.jalvirix.rumian.data.repository.home

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.homeTopicCacheDataStore: DataStore<Preferences> by preferencesDataStore(name = "home_topic_cache")
