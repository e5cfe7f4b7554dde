package com.jalvirix.rumian.feature.history

/**
 * 播放记录空态类型
 */
enum class PlayHistoryEmptyType {
    /**
     * Declaration order fixes each ordinal, so new types added at the end leave existing ordinals
     * unchanged.
     */
    NETWORK_ERROR,      // 网络连接异常
    NO_DATA,            // 暂无播放记录
    SERVER_MAINTENANCE  // 服务器维护中
}
