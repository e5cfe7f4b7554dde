package com.jalvirix.rumian.core.network

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process for "user_session"; never open another on it.
 */
private val Context.userSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")
