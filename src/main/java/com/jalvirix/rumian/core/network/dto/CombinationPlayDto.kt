/*
 * Carries the play details for one combination: access and VIP rules, trial length, expiry values
 * and its list of CombinationTrackPlayDto tracks.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Every property is nullable and defaults to null, so callers must handle any field being absent.
 */
data class CombinationPlayDto(
    val combinationId: Long? = null,
    val name: String? = null,
    val image: String? = null,
    val imageCacheKey: String? = null,
    val accessType: Int? = null,
    val version: Int? = null,
    val expiresIn: Long? = null,
    val authExpiresIn: Long? = null,
    val playMode: String? = null,
    val requiresVip: Boolean? = null,
    val canPlayFull: Boolean? = null,
    val trialSeconds: Int? = null,
    val grantedBy: String? = null,
    val tracks: List<CombinationTrackPlayDto>? = null
)
