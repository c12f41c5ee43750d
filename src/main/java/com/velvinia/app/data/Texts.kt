/*
 * Resolves UI display text from three layers: remote overrides in a Compose state map, the
 * built-in DEFAULTS table, and a caller-supplied fallback. init reloads the last cached remote
 * version and texts from SharedPreferences. refresh or refreshNow start a background thread that
 * runs fetch through Api.callRaw. A successful fetch merges new texts into the map, persists the
 * merged map with version and fetch time, and posts a revision bump to the main thread so
 * composables that read get recompose. The remote map, the revision counter and the fetching and
 * coldStartFetched flags are shared between the UI and the fetch thread.
 */
package com.velvinia.app.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONObject

/**
 * 名称外置层：把展示名称 / 按钮文案等可外置文本从代码里剥离。
 *
 * - 离线兜底：[DEFAULTS] 里放默认名字，断网也能正常显示。
 * - 远程覆盖：冷启动拉取（[refresh]），接口返回的文案覆盖默认；本地缓存最近一次远程结果，
 *   下次离线仍用最新已缓存的名字。
 * - UI 用 `Texts.get("key")` 取文案（读 [get] 走 Compose 状态，[bump] 后会重组刷新）。
 *
 * 接口：GET /api/v1/app/texts?platform=android&v=<缓存版本>（通过 [Api] 调用）。
 */
object Texts {

    /** text_key -> 默认名字（离线 / 远程缺失时兜底）。key 命名：app.<模块>.<块> */
    val DEFAULTS: Map<String, String> = linkedMapOf(
        // 通用
        "app.common.ok" to "好的", "app.common.cancel" to "取消", "app.common.confirm" to "确定",
        "app.common.save" to "保存", "app.common.submit" to "提交", "app.common.back" to "返回",
        "app.common.close" to "关闭", "app.common.loading" to "加载中…", "app.common.network_error" to "网络不太好，请重试",
        "app.common.server_error" to "服务开小差了，稍后再试", "app.common.empty" to "暂无内容", "app.common.retry" to "重试",
        "app.common.copy" to "复制", "app.common.copied" to "已复制", "app.common.more" to "更多",

        // 首页
        "app.home.title" to "算力设备与算力的买卖信息", "app.home.subtitle" to "有设备、要买、要卖、要租，都可以在这里发布",
        "app.home.search_placeholder" to "搜索型号 / 品牌 / 编号", "app.home.tab_sell" to "设备出售", "app.home.tab_buy" to "设备求购",
        "app.home.tab_rent" to "算力出租", "app.home.tab_want" to "算力求租", "app.home.empty_sell" to "还没有设备出售信息",
        "app.home.empty_buy" to "还没有设备求购信息", "app.home.empty_rent" to "还没有算力出租信息", "app.home.empty_want" to "还没有算力求租信息",
        "app.home.rule_hint" to "每条信息只挂 24 小时，过期自动下架", "app.home.refresh" to "下拉刷新",

        // 信息列表 / 详情
        "app.list.price_negotiable" to "面议", "app.list.remaining_hours" to "剩余 %d 小时", "app.list.expired" to "已过期",
        "app.list.removed" to "已下架", "app.list.contact" to "查看联系方式", "app.list.contact_member_only" to "联系方式仅会员可见，开通会员后查看",
        "app.list.contact_once" to "查看后请尽快联系，保护双方隐私", "app.list.favorite" to "收藏", "app.list.favorited" to "已收藏",
        "app.list.share" to "分享", "app.list.report" to "举报", "app.list.publish_similar" to "发布类似信息",
        "app.list.seller_other" to "TA 的其他信息", "app.list.detail_title" to "信息详情", "app.list.published_at" to "发布于 %s",
        "app.list.expires_at" to "%s 后自动下架",

        // 发布
        "app.publish.title" to "发布信息", "app.publish.kind_required" to "请选择信息类型",
        "app.publish.kind_sell" to "设备出售", "app.publish.kind_buy" to "设备求购",
        "app.publish.kind_rent" to "算力出租", "app.publish.kind_want" to "算力求租",
        "app.publish.quick_placeholder" to "一句话描述你要卖/买/租的设备和价格，AI 帮你补全参数",
        "app.publish.full_entry" to "填写详细参数",
        "app.publish.quick_entry" to "一句话发布",
        "app.publish.success" to "发布成功", "app.publish.success_hint" to "信息已上架，24 小时内有效",
        "app.publish.view_listing" to "查看信息", "app.publish.publish_again" to "再发一条",
        "app.publish.my_listings" to "我的信息", "app.publish.ai_format" to "AI 排版",
        "app.publish.ai_format_ing" to "排版中…", "app.publish.undo_format" to "撤销排版",
        "app.publish.draft_saved" to "草稿已保存", "app.publish.limit_active" to "同时在售已达上限，下架一条后可继续发布",

        // 我的 / 消息 / 会员 / 钱包 / 资料 / 设置
        "app.my.title" to "我的", "app.my.listings" to "我的信息", "app.my.messages" to "消息中心",
        "app.my.membership" to "会员中心", "app.my.wallet" to "奖励余额", "app.my.profile" to "个人资料",
        "app.my.settings" to "设置", "app.my.invite" to "邀请好友", "app.my.contact" to "联系客服",
        "app.my.about" to "关于我们", "app.my.logout" to "退出登录", "app.my.logout_confirm" to "确定退出登录？",
        "app.msg.title" to "消息中心", "app.msg.empty" to "暂无消息", "app.msg.mark_all_read" to "全部已读",
        "app.msg.system" to "系统通知", "app.msg.unread" to "未读", "app.msg.read" to "已读", "app.msg.detail_title" to "消息详情",
        "app.member.title" to "会员中心", "app.member.benefit_contact" to "全站联系方式随便看",
        "app.member.benefit_active" to "同时可挂 3 条信息", "app.member.benefit_expire" to "会员到期时间 %s",
        "app.member.not_member" to "未开通会员", "app.member.open" to "开通会员", "app.member.renew" to "续费会员",
        "app.member.expiring" to "会员即将到期，续费后可继续享受权益", "app.member.required" to "此功能仅会员可用，开通后即可使用",
        "app.wallet.title" to "奖励余额", "app.wallet.balance" to "可用余额", "app.wallet.withdraw" to "提现",
        "app.wallet.history" to "收支明细", "app.wallet.empty" to "暂无收支记录", "app.wallet.reward" to "奖励金",
        "app.wallet.locked" to "冻结中", "app.wallet.redeem" to "兑换 30 天会员",
        "app.wallet.notice" to "奖励余额来自邀请好友注册，满 30 元可兑换 30 天会员，不能提现。",
        "app.profile.title" to "个人资料", "app.profile.nickname" to "昵称", "app.profile.phone" to "手机号",
        "app.profile.avatar" to "头像", "app.profile.save" to "保存资料",
        "app.settings.title" to "设置", "app.settings.notify" to "消息提醒", "app.settings.notify_system" to "系统通知",
        "app.settings.notify_contact" to "联系方式被查看", "app.settings.notify_expire" to "信息即将到期",
        "app.settings.clear_cache" to "清除缓存", "app.settings.about" to "关于产品百科",

        // 百科
        "app.baike.title" to "产品百科", "app.baike.subtitle" to "硬件型号官方资料速查 · 只供查询",
        // 可通过 text_key `app.baike.search_placeholder` 远程调整。
        "app.baike.search_placeholder" to "搜型号或品牌：H100、RTX 5090、昇腾 910B…",
        "app.baike.empty" to "没找到，可反馈未收录型号", "app.baike.feedback" to "反馈未收录型号",
        "app.baike.image_source" to "图片来源：品牌官方资料", "app.baike.specs" to "规格参数", "app.baike.series" to "同系列型号",

        // 规则
        "app.rules.title" to "发布规则",
        "app.rules.24h" to "每条信息只展示 24 小时，到期自动下架",
        "app.rules.free" to "发布免费，非会员同时 1 条、会员同时 3 条",
        "app.rules.contact" to "联系方式仅会员可见",
        "app.rules.report_hint" to "发现违规信息可举报，平台会尽快处理",
        // 引导条文案
        "app.guide.publish_step" to "选类型 → 写一句话 → 等待 AI 补全 → 发布成功",
        "app.guide.member_step" to "开通会员后可看全站联系方式，同时挂 3 条",

        // ---- 登录 / 注册 / 通用交互 ----
        "login.title" to "登录", "login.subtitle" to "算力设备与算力的买卖信息",
        "login.phone" to "手机号", "login.password" to "密码",
        "login.button" to "登 录", "login.button.busy" to "登录中…",
        "login.phone.invalid" to "请输入 11 位手机号",
        "login.demo" to "演示账号：13900000001 / demo123456",
        "login.server" to "服务器地址", "login.server.tip" to "服务器地址（点下面按钮选一个，再点「测试连接」）",
        "login.server.example" to "模拟器用 http://10.0.2.2:8800；真机用电脑局域网 IP（如 http://192.168.0.219:8800）。",
        "login.register.link" to "没有账号？", "login.register.action" to "去注册", "login.hasaccount" to "已有账号？去登录",
        "register.title" to "注册账号", "register.subtitle" to "手机号 + 短信验证码就能注册，不用设密码；注册后可直接发布信息。",
        "register.code.hint" to "请填写短信验证码", "register.done" to "注册成功，欢迎使用",
        "register.agree" to "注册即表示同意平台规则：只提供信息、不参与交易；信息只挂 24 小时。",
        "permission.mic.again" to "授权后再点一次语音", "permission.mic.granted" to "已授权，点语音开始",
        "permission.mic.denied" to "麦克风被拒绝", "permission.no.asr" to "这台设备没有语音识别",
        "publish.button" to "发 布", "publish.button.busy" to "发布中…", "publish.edit.title" to "修改信息",
        "detail.reveal" to "查看联系方式", "detail.reveal.own" to "查看我的联系方式",
        "publish.format.hint" to "检测到粘贴内容，要一键排版吗？", "publish.format.fail" to "排版失败，可直接发布",
        "publish.format.dismiss" to "不用", "publish.format.rate" to "排版太频繁，稍等",
        "publish.success.code" to "信息编号", "publish.success.code.tip" to "买家可用编号搜到这条信息",
        "search.empty.toast" to "请输入型号或品牌", "privacy.title" to "隐私政策",
        "privacy.intro" to "欢迎使用算算交易网。在开始使用前，请阅读并同意《隐私政策》和《用户协议》。",
        "privacy.agree" to "同意并继续", "privacy.disagree" to "不同意", "settings.privacy" to "隐私政策", "settings.terms" to "用户协议"
    )

    /**
     * Name of the SharedPreferences file that holds the version, cached texts and last fetch time.
     */
    private const val PREF = "app_texts"
    private const val K_VERSION = "version"
    /**
     * Holds the whole merged remote map, not just the latest response, because fetch serializes
     * every entry in remote.
     */
    private const val K_JSON = "texts_json"   // 最近一次远程 text_key->文案(供下次离线用)
    /**
     * Wall-clock millis of the last fetch that completed without throwing; refresh reads it to
     * throttle.
     */
    private const val K_FETCH_AT = "fetch_at"
    private const val API_PATH = "/api/v1/app/texts"
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private const val MIN_INTERVAL_MS = 10 * 60 * 1000L   // 简单节流: 10 min

    /** 运行期内存里的远程文案(覆盖默认) */
    private val remote = mutableStateMapOf<String, String>()
    /** 读 [get] 时记一次,远程文案刷新后 [bump] 让相关界面重组 */
    private var revision by mutableStateOf(0)

    /**
     * Only ever set to an application context, so no Activity is kept alive by this object.
     */
    private var appCtx: Context? = null
    /**
     * Sent as the v query parameter so the server can reply unchanged; stays 0 until init or fetch
     * sets it.
     */
    private var version = 0
    /**
     * Keeps at most one fetch thread running; set on the caller's thread and cleared in the
     * worker's finally.
     */
    private var fetching = false
    /**
     * Lets the first refresh in a process skip the throttle window.
     */
    private var coldStartFetched = false

    /** App 冷启动早调：灌本地缓存远程版本 + 缓存文案(下次离线仍用最新已缓存名字) */
    fun init(ctx: Context) {
        appCtx = ctx.applicationContext
        // appCtx was assigned on the previous line, so the non-null assertion holds here.
        val p = prefs(appCtx!!)
        // A missing key yields 0, the same value as a fresh process.
        version = p.getInt(K_VERSION, 0)
        val json = p.getString(K_JSON, "").orEmpty()
        // Skips parsing when nothing has been cached yet, for example on a first install.
        if (json.isNotEmpty()) {
            // Malformed cached JSON makes the JSONObject constructor throw; the error is swallowed
            // and remote keeps whatever it already held.
            try {
                val obj = JSONObject(json)
                val it = obj.keys()
                // An entry cached as an empty string becomes an empty override, and get returns it
                // because the elvis operator only skips null.
                while (it.hasNext()) { val k = it.next(); remote[k] = obj.optString(k, "") }
            } catch (_: Exception) {}
        }
    }

    /**
     * 取展示名称/文案。优先级: 远程/缓存 > 本地 [DEFAULTS] > 内置 [fallback] > key 本身(最后兜底,开发期可见)。
     * 在 Compose 里调用会订阅 [revision]：远程刷新后自动重组、显示新名字。
     */
    fun get(key: String, fallback: String = ""): String {
        // Reading the state value registers a snapshot read, so a later bump invalidates every
        // composition that called get.
        @Suppress("UNUSED_EXPRESSION") revision
        // Example: get("x.y") with no remote or default entry returns "x.y", and get("x.y", "Hi")
        // returns "Hi".
        return remote[key] ?: DEFAULTS[key] ?: fallback.ifEmpty { key }
    }

    /** 当前缓存的远程版本(供调试/定位配置版本) */
    fun currentVersion(): Int = version

    /** App 冷启动时调用：第一次拉,之后有 10 分钟节流。拉到新版再 bump 让界面刷新。 */
    fun refresh(ctx: Context) {
        // While a fetch is running the call returns at once and coldStartFetched is not consumed.
        if (fetching) return
        val app = ctx.applicationContext
        // 进程内第一次强制拉取；之后再受节流（防频繁刷新）
        if (!coldStartFetched) {
            // The flag is set before the fetch starts; fetchAsync clears it again if this
            // cold-start fetch throws.
            coldStartFetched = true
            fetchAsync(app, true)
            return
        }
        // Defaults to 0 when no fetch has ever finished, so the difference is large and the
        // throttle passes.
        val at = prefs(app).getLong(K_FETCH_AT, 0L)
        // Example: with the last fetch at T, a call at T+5 min gives 300,000 < 600,000 and is
        // skipped, while T+11 min fetches. A clock set backwards gives a negative difference,
        // which also skips.
        if (System.currentTimeMillis() - at < MIN_INTERVAL_MS) return
        fetchAsync(app, false)
    }

    /** 强制立刻再拉一次（跳过节流） */
    fun refreshNow(ctx: Context) {
        // Skips only the time throttle; it still returns without fetching if a fetch is in flight,
        // and a failure here never resets coldStartFetched.
        fetchAsync(ctx.applicationContext, false)
    }

    /**
     * coldStart tells the catch block whether to undo the cold-start marker.
     */
    private fun fetchAsync(c: Context, coldStart: Boolean) {
        if (fetching) return
        fetching = true
        // fetching 由后台线程 finally 复位
        Thread {
            try {
                fetch(c)
            } catch (_: Exception) {
                // 拉取失败时撤回本次冷启动标记，下次 refresh 重新拉取；
                // fetch() 抛异常时不会写 K_FETCH_AT
                if (coldStart) coldStartFetched = false
            } finally {
                // Runs on success and on failure, so a later refresh can start another fetch.
                fetching = false
            }
        }.start()
    }

    private fun fetch(c: Context) {
        // Example: with version 3 the path becomes "/api/v1/app/texts?platform=android&v=3".
        val path = "$API_PATH?platform=android&v=$version"
        // Any exception here propagates to fetchAsync, so no version, cache or fetch time is
        // written.
        val resp = Api.callRaw("GET", path)
        val data = resp.optJSONObject("data") ?: resp           // 兼容信封 / 扁平
        // If the response has no version field, the current version is kept.
        val v = data.optInt(K_VERSION, version)
        val unchanged = data.optBoolean("unchanged", false)
        val texts = data.optJSONObject("texts")
        // Only a changed, non-empty texts object touches remote; otherwise just the version is
        // stored.
        if (!unchanged && texts != null && texts.length() > 0) {
            val it = texts.keys()
            // Merges rather than replaces: keys absent from the response keep their earlier
            // values.
            while (it.hasNext()) { val k = it.next(); remote[k] = texts.optString(k, "") }
            val obj = JSONObject()
            // Serializes the full map so the cache is the union of everything fetched so far.
            remote.forEach { (k, value) -> obj.put(k, value) }
            prefs(c).edit().putInt(K_VERSION, v).putString(K_JSON, obj.toString()).apply()
            // Bumps only after the map changes, so an unchanged reply causes no recomposition.
            bump()
        } else {
            prefs(c).edit().putInt(K_VERSION, v).apply()
        }
        // The in-memory version is updated after it has been written to preferences.
        version = v
        // Written in its own edit at the very end, so it is reached only when nothing above threw.
        prefs(c).edit().putLong(K_FETCH_AT, System.currentTimeMillis()).apply()
    }

    private fun bump() {
        // The increment is posted to the main looper, so the Compose state write happens on the
        // main thread rather than the fetch thread.
        Handler(Looper.getMainLooper()).post { revision++ }
    }

    /**
     * Every read and write in this object goes through this one private preferences file.
     */
    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREF, Context.MODE_PRIVATE)
}

/** 按 key 取 UI 文案, 缺省用 fallback。 */
fun T(key: String, fallback: String = ""): String = Texts.get(key, fallback)
