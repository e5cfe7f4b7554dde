package com.jalvirix.rumian.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Sets whether the device's active network is validated internet, which the app's
 * NetworkStatusProvider asks before paying or loading orders (Robolectric's default network isn't).
 */
fun Context.setNetworkOnline(online: Boolean) {
    val connectivity = getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) {
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
