/*
 * Extension that leaves the builder unchanged and returns it, so it can be chained.
 */
package com.jalvirix.rumian.core.network

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.addBuildTypeNetworkLogging(): OkHttpClient.Builder = this
