/*
 * Gathers the drawable resource IDs that the profile detail screen uses, so its icons come from
 * one place.
 */
package com.jalvirix.rumian.feature.profile

import com.jalvirix.rumian.R

/**
 * ProfileDetailScreen 局部 Drawable 资源 ID。
 */
internal object ProfileDetailDrawables {
    /**
     * Each value is an Int resource ID from the generated R class, not a loaded drawable.
     */
    val vipType = R.drawable.ic_vip
    val vipExpireTime = R.drawable.ic_expire
    val myOrder = R.drawable.ic_order
    val privacyPermission = R.drawable.ic_privacy
    val logout = R.drawable.ic_logout
}
