/*
 * Reports whether the device's active network is usable right now, by reading its capabilities
 * from the system ConnectivityManager each time it is asked.
 */
package com.jalvirix.rumian.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetworkStatusProvider @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Returns false if the service, the active network or its capabilities are missing. It returns
     * true only if the network offers INTERNET and the system has also VALIDATED it, so a network
     * that is not yet validated counts as offline.
     */
    fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false
        }
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return false
        }
        return true
    }
}
