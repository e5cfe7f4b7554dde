/*
 * Maps each share destination to the WeChat SDK scene constant sent in requests.
 */
package com.jalvirix.rumian.feature.share

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

enum class WechatShareTarget(val scene: Int) {
    FRIEND(SendMessageToWX.Req.WXSceneSession),
    MOMENTS(SendMessageToWX.Req.WXSceneTimeline)
}
