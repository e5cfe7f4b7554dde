/*
 * Holds one user record in which only id is required, while every other field is nullable and
 * defaults to null when missing.
 */
package com.jalvirix.rumian.core.network.dto

data class SleepUserDto(
    val id: Long,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val phone: String? = null,
    val status: Int? = null,
    val vipStatus: Int? = null,
    val vipExpireTime: String? = null,
    val vipType: String? = null,
    val isVip: Boolean? = null,
    val createTime: String? = null,
    val updateTime: String? = null
)
