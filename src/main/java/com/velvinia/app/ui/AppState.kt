/*
 * Holds the app's UI state as Compose snapshot state, so any composable that reads a property
 * recomposes when that property is reassigned. The boolean flags and nullable fields pick which
 * page or overlay is shown. The class has no logic of its own, so callers must set and clear these
 * values themselves.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velvinia.app.data.Api
import com.velvinia.app.data.BaikeItem
import com.velvinia.app.data.Listing
import com.velvinia.app.data.Me
import com.velvinia.app.data.Notice

/** App 的界面状态. */
class AppState {
    /**
     * The initial value is read from Api.token once, when the object is built, and later token
     * changes reach it only by assignment.
     */
    var loggedIn by mutableStateOf(Api.token.isNotEmpty())
    var me by mutableStateOf<Me?>(null)
    var feed by mutableStateOf<List<Listing>>(emptyList())
    var feedTotal by mutableStateOf(0)
    var feedLoading by mutableStateOf(false)
    /**
     * Readers are notified only when a new set is assigned, because the state holds the set as one
     * value.
     */
    var favoriteIds by mutableStateOf<Set<Int>>(emptySet())
    var error by mutableStateOf("")
    var toast by mutableStateOf("")

    /** 当前页签, 默认 home. */
    var tab by mutableStateOf("home")
    /** 详情页. */
    var detail by mutableStateOf<Listing?>(null)
    var publishOpen by mutableStateOf(false)
    var myListingsOpen by mutableStateOf(false)
    var settingsOpen by mutableStateOf(false)
    var membershipOpen by mutableStateOf(false)
    var noticeDetail by mutableStateOf<Notice?>(null)
    var searchOpen by mutableStateOf(false)
    var inviteOpen by mutableStateOf(false)
    /** 非 null = 正在举报该条信息. */
    var reportTarget by mutableStateOf<Listing?>(null)
    var unread by mutableStateOf(0)
    /** 非 null = 发布表单编辑该 id 的信息; null=新建 */
    var publishEditId by mutableStateOf<Int?>(null)
    var rulesOpen by mutableStateOf(false)
    /** 注册页. */
    var registerOpen by mutableStateOf(false)
    /** 钱包页. */
    var walletOpen by mutableStateOf(false)
    /** 百科页. */
    var baikeOpen by mutableStateOf(false)
    /** 百科词条 slug 栈. */
    val baikeTrail = mutableStateListOf<String>()
    /** App 内置浏览器页; 非 null = 显示。 */
    var webUrl by mutableStateOf<String?>(null)
    var webTitle by mutableStateOf("")
    /** 搜索页保留上次搜索: 词 / 结果 / 是否已搜过。 */
    var searchQuery by mutableStateOf("")
    /**
     * The last results are kept here, beside searchQuery and searchSearched, so the search page
     * can show them again when it reopens.
     */
    var searchItems by mutableStateOf<List<Listing>>(emptyList())
    var searchSearched by mutableStateOf(false)
    /** 搜索页展示的百科词条 */
    var searchBaike by mutableStateOf<BaikeItem?>(null)
    /** 搜索序号 */
    var searchNonce by mutableStateOf(0)
    /** 数据版本号。 */
    var version by mutableStateOf(0)
}
