package com.velvinia.app.data

// ============================== 收藏 ==============================

data class FavoritePage(
    val active: List<Listing>,
    val expired: List<Listing>,   // 已失效
    val count: Int,
)
