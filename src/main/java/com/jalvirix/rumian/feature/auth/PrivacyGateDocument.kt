/*
 * Names the two legal documents, the user agreement and the privacy policy, as enum constants.
 */
package com.jalvirix.rumian.feature.auth

internal enum class PrivacyGateDocument {
    USER_AGREEMENT,
    PRIVACY_POLICY,
}
