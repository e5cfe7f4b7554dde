/*
 * Logging helpers for the WeChat login flow. logAppIdentity logs the app's package, its version
 * and the MD5 hashes of its signing certificates, plus whether any hash is in a fixed set.
 * stateHint shortens state values for logs. WechatAuthManager uses TAG for all its log lines and
 * calls both helpers.
 */
package com.jalvirix.rumian.feature.auth.wechat

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log
import java.security.MessageDigest

object WechatDiagnostics {
    const val TAG = "WechatDiag"

    @Suppress("DEPRECATION")
    fun logAppIdentity(context: Context) {
        // Any failure in the package lookup is caught and logged, so this diagnostic never throws
        // into startLogin.
        runCatching {
            val packageManager = context.packageManager
            val packageName = context.packageName
            // API 28 and later reads signing info, while older versions use the deprecated
            // signatures field; this is what the Suppress annotation covers.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            }

            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signingInfo = packageInfo.signingInfo
                if (signingInfo == null) {
                    emptyArray<Signature>()
                } else if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
            } else {
                packageInfo.signatures ?: emptyArray()
            }
            // distinct drops repeated hashes, for example when the history repeats a certificate.
            val signatureHashes = signatures.map { signature ->
                md5(signature.toByteArray())
            }.distinct()

            // The entries must use the same uppercase, unseparated hex format that md5 produces,
            // or no hash will ever match.
            val openPlatformMatches = signatureHashes.any { it in OPEN_PLATFORM_SIGNATURES }
            Log.i(
                TAG,
                "app identity: package=$packageName version=${packageInfo.versionName.orEmpty()}" +
                    "(${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode})" +
                    " signatureMd5=$signatureHashes openPlatformSignatureMatched=$openPlatformMatches"
            )
        }.onFailure {
            Log.e(TAG, "app identity diagnostic failed", it)
        }
    }

    private fun md5(bytes: ByteArray): String {
        // Each byte becomes two uppercase hex digits with no separators, so the 16-byte digest
        // yields 32 characters.
        val digest = MessageDigest.getInstance("MD5").digest(bytes)
        return digest.joinToString(separator = "") { "%02X".format(it) }
    }

    /** 不打印完整state，只输出长度和末尾8位。 */
    fun stateHint(value: String?): String {
        // Null or blank values become "<empty>". A 32-character state becomes "len=32,tail="
        // followed by its last 8 characters.
        if (value.isNullOrBlank()) return "<empty>"
        return "len=${value.length},tail=${value.takeLast(8)}"
    }

    private val OPEN_PLATFORM_SIGNATURES = setOf(
        "4CDCB37D46BAF90AE5E439AB7DC38D33",
        "C680FCBCAA145AF32E2ADD5928D3937D"
    )
}
