/*
 * Immutable profile display data; every field has a default, so ProfileUiState() is logged out and
 * non-VIP, and any change needs copy().
 */
package com.jalvirix.rumian.feature.profile

data class ProfileUiState(
    val title:String = "我的",
    val isLoggedIn:Boolean = false,//是否登陆
    val isGuestMode:Boolean = false,//游客模式
    val userName:String = "登录",
    val memberStatusText:String = "开启睡眠之旅",
    val avatarUrl:String = "",

    val isVip:Boolean = false,
    val vipType:String = "none",
    val vipExpireTime:String = "",
    val vipTitle:String = "TIDE",
    val vipSubTitle:String = "立即开通，畅享所有精品内容",
    val vipButtonText:String = "开通会员",

    val focusTitle:String = "睡眠报告",
    val focusMinutes:Int = 0,
    val focusScoreAvailable:Boolean = false,
    val weekFocus:List<Int> = listOf(2, 2, 2, 2, 2, 2, 2),
    val phone: String = "",
)
