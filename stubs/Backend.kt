// Stand-in for the app's backend, which is not part of this project. A small working HTTP server
// (JDK com.sun.net.httpserver, Gson for JSON) that serves every endpoint the app calls, and only
// those: the JSON API under /api/v1, /health, and the web pages and files under /m/. It does the
// real work on in-memory data (Store.kt) seeded from stubs/seed.json; nothing is kept on disk.
// Not rebuilt: the AI formatter (plain tidying instead), the poster renderer (a solid PNG instead)
// and payment (membership orders stay unpaid).
// No text messages are sent: the SMS code comes back in the answer, and the register page shows it.
//
// Run:   mvn -q -B test-compile exec:java -Dstub.port=8899   (serves on 127.0.0.1 only)
// Tests: val b = Backend.start()  // free port; b.baseUrl, b.store, b.stop()
package com.velvinia.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.velvinia.app.ui.HOME_TABS
import com.velvinia.app.ui.Kind
import com.velvinia.app.ui.MSG_TABS
import com.velvinia.app.ui.PRICE_UNITS
import com.velvinia.app.ui.PUBLISH_CATEGORIES
import com.velvinia.app.ui.PUBLISH_CONDITIONS
import com.velvinia.app.ui.PUBLISH_REGIONS
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO

/** A running stand-in server. [start] it (port 0 = a free port), use [baseUrl] and [store], then [stop] it. */
class Backend private constructor(
    val store: Store, private val server: HttpServer, private val pool: ExecutorService,
) : AutoCloseable {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val stopped = AtomicBoolean(false)

    /** Stops the server (again: no effect). */
    fun stop() {
        if (!stopped.compareAndSet(false, true)) return
        server.stop(0)
        pool.shutdownNow()
        pool.awaitTermination(5, TimeUnit.SECONDS)
    }

    override fun close() = stop()

    companion object {
        /** Starts a server with a fresh store seeded from seed.json, on 127.0.0.1:[port]. */
        fun start(port: Int = 0): Backend {
            System.setProperty("java.awt.headless", "true")
            val store = Store.fromSeed()
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            server.executor = pool
            server.createContext("/", Routes(store))
            server.start()
            return Backend(store, server, pool)
        }
    }
}

fun main(args: Array<String>) {
    val backend = Backend.start(args.getOrNull(0)?.toIntOrNull() ?: 8899)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("Velvinia backend stand-in: ${backend.baseUrl}  (demo login 13900000001 / demo123456)")
    Thread.currentThread().join() // blocks until the process is stopped
}

/** A non-JSON answer (pages, images). Anything else a handler returns is sent as {"data": ...}. */
class Raw(val status: Int, val contentType: String, val bytes: ByteArray)

fun bad(msg: String, code: String = "BAD_REQUEST") = ApiError(400, code, msg)
fun notFound(msg: String = "内容不存在或已删除") = ApiError(404, "NOT_FOUND", msg)
fun forbidden(msg: String) = ApiError(403, "FORBIDDEN", msg)

/** One request: path parameters, query, JSON body and the signed-in user (if any). */
class Call(private val ex: HttpExchange, val params: List<String>, val query: Map<String, String>, private val store: Store) {
    val body: JsonObject by lazy {
        val text = ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        if (text.isBlank()) JsonObject()
        else try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { throw bad("请求格式不正确", "BAD_JSON") }
    }
    val token: String? by lazy {
        ex.requestHeaders.getFirst("Authorization")?.trim()?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }
    }
    /** The signed-in user, or null (endpoints that also serve guests). */
    val viewer: User? by lazy { token?.let { store.userByToken(it) } }
    /** The signed-in user; 401 without a valid token. */
    val me: User get() = viewer ?: throw ApiError(401, "UNAUTHORIZED", "请先登录（登录已过期，请重新登录）")
    val host: String get() = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
    fun id(i: Int = 0): Int = params[i].toIntOrNull() ?: throw notFound()
    fun qInt(k: String, def: Int, range: IntRange): Int =
        (query[k]?.trim()?.takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: throw bad("参数 $k 不正确") } ?: def).coerceIn(range)
    fun str(k: String): String = body.s(k)?.trim() ?: ""
    fun int(k: String): Int? = body.get(k).orNull()?.let {
        try { it.asInt } catch (e: Exception) { throw bad("参数 $k 不正确") }
    }
}

private class Route(val method: String, pattern: String, val handler: Call.() -> Any) {
    val regex = Regex("^" + pattern.replace(".", "\\.").replace("{id}", "(\\d+)").replace("{s}", "([^/]+)") + "$")
}

class Routes(private val store: Store) : HttpHandler {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    private val routes: List<Route> = listOf(
        Route("GET", "/health") { mapOf("ok" to true) },
        // auth
        Route("POST", "/api/v1/auth/login") { login() },
        Route("POST", "/api/v1/auth/sms-code") { smsCode() },
        Route("POST", "/api/v1/auth/register") { register() },
        Route("POST", "/api/v1/auth/logout") { me; token?.let { store.tokens.remove(it) }; emptyMap<String, Any>() },
        Route("GET", "/api/v1/me") { meJson(me) },
        // listings
        Route("GET", "/api/v1/listings") { listListings() },
        Route("POST", "/api/v1/listings") { publish() },
        Route("POST", "/api/v1/listings/format") { format() },
        Route("GET", "/api/v1/listings/{id}") { listingOf(id()).also { it.views++ }.let { listingJson(it, viewer) } },
        Route("GET", "/api/v1/listings/{id}/edit") { mapOf("listing" to draftJson(owned(me, id()))) },
        Route("POST", "/api/v1/listings/{id}/edit") { editListing() },
        Route("POST", "/api/v1/listings/{id}/remove") { owned(me, id()).removed = true; mapOf("ok" to true) },
        Route("POST", "/api/v1/listings/{id}/republish") { republish() },
        Route("POST", "/api/v1/listings/{id}/contact-reveal") { reveal() },
        Route("POST", "/api/v1/listings/{id}/report") { report() },
        Route("GET", "/api/v1/my/listings") { myListings() },
        // favorites, notifications, settings, profile
        Route("GET", "/api/v1/favorites") { favorites() },
        Route("POST", "/api/v1/favorites/{id}") { toggleFavorite() },
        Route("GET", "/api/v1/notifications") { notifications() },
        Route("POST", "/api/v1/notifications/read-all") { store.notices.filter { it.userId == me.id }.forEach { it.read = true }; mapOf("ok" to true) },
        Route("POST", "/api/v1/notifications/{id}/read") { noticeOf(me, id()).read = true; mapOf("ok" to true) },
        Route("DELETE", "/api/v1/notifications/{id}") { store.notices.remove(noticeOf(me, id())); mapOf("ok" to true) },
        Route("GET", "/api/v1/settings") { mapOf("prefs" to me.prefs) },
        Route("POST", "/api/v1/settings") { saveSettings() },
        Route("POST", "/api/v1/profile") { profile() },
        // money
        Route("GET", "/api/v1/wallet") { wallet() },
        Route("GET", "/api/v1/membership") { membership() },
        Route("POST", "/api/v1/membership/buy") { buy() },
        Route("POST", "/api/v1/membership/redeem") { redeem() },
        Route("GET", "/api/v1/invite") { invite() },
        // files, encyclopedia, texts
        Route("POST", "/api/v1/upload") { upload() },
        Route("GET", "/api/v1/baike") { baikeList() },
        Route("POST", "/api/v1/baike/feedback") { baikeFeedback() },
        Route("GET", "/api/v1/baike/{s}") { mapOf("model" to baikeDetail(params[0])) },
        Route("GET", "/api/v1/app/texts") { texts() },
        // web
        Route("GET", "/m/rules") { rulesPage() },
        Route("GET", "/m/share/{id}") { sharePage(listingOf(id())) },
        Route("GET", "/m/share/{id}/poster.png") { listingOf(id()); Raw(200, "image/png", solidPng(0x2F6BFF)) },
        Route("GET", "/m/invite/poster.png") { invitePoster() },
        Route("GET", "/m/uploads/{s}") { store.uploads[params[0]]?.let { Raw(200, it.contentType, it.bytes) } ?: throw notFound() },
    )

    init {
        // every notice tab the store uses is one of the app's message tabs
        val tabs = MSG_TABS.map { it.third }
        listOf("welcome", "publish", "expire", "contact", "invite_reward", "redeem", "membership")
            .forEach { require(store.tabOf(it) in tabs) }
    }

    override fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        try {
            val candidates = routes.mapNotNull { r -> r.regex.find(path)?.let { r to it } }
            if (candidates.isEmpty()) throw notFound("接口不存在")
            val (route, match) = candidates.firstOrNull { it.first.method == ex.requestMethod.uppercase() }
                ?: throw ApiError(405, "METHOD_NOT_ALLOWED", "请求方法不支持")
            val params = match.groupValues.drop(1).map { URLDecoder.decode(it, Charsets.UTF_8) }
            val call = Call(ex, params, parseQuery(ex.requestURI.rawQuery), store)
            val result = synchronized(store) {
                store.sweepExpired()
                route.handler(call)
            }
            if (result is Raw) send(ex, result) else sendJson(ex, 200, mapOf("data" to result))
        } catch (e: ApiError) {
            if (path.startsWith("/m/")) send(ex, Raw(e.status, "text/plain; charset=utf-8", e.message.toByteArray()))
            else sendJson(ex, e.status, mapOf("error" to mapOf("code" to e.code, "message" to e.message)))
        } catch (e: Exception) {
            e.printStackTrace()
            sendJson(ex, 500, mapOf("error" to mapOf("code" to "INTERNAL", "message" to "服务开小差了，稍后再试")))
        } finally {
            ex.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('='); val v = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    private fun sendJson(ex: HttpExchange, status: Int, value: Any) =
        send(ex, Raw(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray()))

    private fun send(ex: HttpExchange, r: Raw) {
        ex.responseHeaders.set("Content-Type", r.contentType)
        ex.sendResponseHeaders(r.status, if (r.bytes.isEmpty()) -1 else r.bytes.size.toLong())
        if (r.bytes.isNotEmpty()) ex.responseBody.use { it.write(r.bytes) }
    }

    // ---------- helpers ----------

    private fun label(options: List<Pair<String, String>>, key: String) = options.firstOrNull { it.first == key }?.second ?: ""
    private fun kindLabel(kind: String) = Kind.values().first { it.name.lowercase() == kind }.label
    private fun secs(ms: Long) = ms / 1000

    private fun priceText(cents: Long?): String = when {
        cents == null -> "面议"
        cents % 100 == 0L -> String.format(Locale.US, "%,d", cents / 100)
        else -> String.format(Locale.US, "%,.2f", BigDecimal.valueOf(cents, 2))
    }

    private fun listingOf(id: Int) = store.listings[id] ?: throw notFound("信息不存在或已删除")

    private fun owned(u: User, id: Int): Listing {
        val l = listingOf(id)
        if (l.ownerId != u.id) throw forbidden("只能操作自己发布的信息")
        return l
    }

    private fun noticeOf(u: User, id: Int) = store.notices.firstOrNull { it.id == id && it.userId == u.id } ?: throw notFound("消息不存在")

    private fun quota(u: User) = linkedMapOf(
        "today_count" to store.todayCount(u), "today_limit" to 0, "daily_unlimited" to true,
        "active_count" to store.activeCount(u), "active_limit" to store.activeLimit(u),
        "total_used" to store.totalUsed(u), "total_limit" to 0,
    )

    private fun meJson(u: User) = linkedMapOf(
        "id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "role" to "user", "gender" to u.gender,
        "invite_code" to u.inviteCode,
        "membership" to mapOf("active" to u.isMember(), "days_left" to u.daysLeft()),
        "wallet" to mapOf("balance_cents" to u.rewardCents),
        "publish" to quota(u),
    )

    private fun listingJson(l: Listing, viewer: User?): Map<String, Any?> {
        val owner = store.users.getValue(l.ownerId)
        val isOwner = viewer?.id == l.ownerId
        val visible = isOwner || viewer?.isMember() == true
        val tip = when {
            isOwner -> "这是你自己的联系方式"
            visible -> "查看后请尽快联系，保护双方隐私"
            else -> "联系方式仅会员可见，开通会员后查看"
        }
        return linkedMapOf(
            "id" to l.id, "code" to l.code, "title" to l.title(), "kind" to l.kind, "kind_label" to kindLabel(l.kind),
            "description" to l.description,
            "price_cents" to l.priceCents, "price_text" to priceText(l.priceCents),
            "price_unit" to l.priceUnit, "price_unit_label" to label(PRICE_UNITS, l.priceUnit),
            "category" to l.category, "category_label" to label(PUBLISH_CATEGORIES, l.category),
            "region" to l.region, "region_label" to label(PUBLISH_REGIONS, l.region),
            "condition" to l.condition, "condition_label" to label(PUBLISH_CONDITIONS, l.condition),
            "quantity" to l.quantity, "brand" to l.brand, "model" to l.model, "images" to l.images,
            "views" to l.views, "status" to l.status(),
            "created_at" to secs(l.createdAt), "published_at" to secs(l.publishedAt), "expires_at" to secs(l.expiresAt),
            "seller" to mapOf("name" to owner.nickname),
            "is_owner" to isOwner,
            "contact" to linkedMapOf(
                "visible" to visible,
                "phone" to (if (visible) owner.phone else null),
                "wechat" to (if (visible) owner.wechat else null),
                "phone_masked" to owner.phoneMasked(),
                "tip" to tip,
            ),
        )
    }

    private fun draftJson(l: Listing) = linkedMapOf(
        "kind" to l.kind, "description" to l.description, "category" to l.category, "region" to l.region,
        "price_cents" to l.priceCents, "quantity" to l.quantity, "brand" to l.brand, "model" to l.model,
        "condition" to l.condition, "images" to l.images, "price_unit" to l.priceUnit,
    )

    private fun page(items: List<Listing>, viewer: User?, page: Int, size: Int) = linkedMapOf(
        "items" to items.drop((page - 1) * size).take(size).map { listingJson(it, viewer) },
        "total" to items.size, "page" to page, "page_size" to size,
    )

    /** Newest first: by (re)publish time, then id. */
    private fun newestFirst(list: Collection<Listing>) =
        list.sortedWith(compareByDescending<Listing> { it.publishedAt }.thenByDescending { it.id })

    // ---------- auth ----------

    private fun checkPhone(phone: String) {
        if (!Regex("^1\\d{10}$").matches(phone)) throw bad("请输入 11 位手机号", "BAD_PHONE")
    }

    private fun Call.login(): Any {
        val u = store.userOrNull(str("phone"))
        val password = body.s("password") ?: ""
        if (u == null || u.password.isEmpty() || u.password != password)
            throw ApiError(401, "BAD_CREDENTIALS", "手机号或密码错误")
        return mapOf("token" to store.newToken(u), "user" to meJson(u))
    }

    private fun Call.smsCode(): Any {
        val phone = str("phone")
        checkPhone(phone)
        val purpose = str("purpose").ifEmpty { "register" }
        if (purpose == "register" && store.userOrNull(phone) != null) throw bad("该手机号已注册", "PHONE_TAKEN")
        val code = store.randomDigits(6)
        store.smsCodes[phone] = code
        return mapOf("dev_code" to code, "purpose" to purpose)
    }

    private fun Call.register(): Any {
        val phone = str("phone")
        checkPhone(phone)
        if (store.userOrNull(phone) != null) throw bad("该手机号已注册", "PHONE_TAKEN")
        val code = str("code")
        if (code.isEmpty() || store.smsCodes[phone] != code) throw bad("验证码不正确", "BAD_CODE")
        val password = body.s("password") ?: ""
        if (password.isNotEmpty() && password.length < 6) throw bad("密码至少 6 位，也可以不设密码")
        val nickname = str("nickname").ifEmpty { "用户" + phone.takeLast(4) }
        checkNickname(nickname)
        val gender = str("gender").ifEmpty { "unknown" }
        checkGender(gender)
        val inviteCode = str("invite_code")
        val inviter = if (inviteCode.isEmpty()) null
        else store.users.values.firstOrNull { it.inviteCode.equals(inviteCode, ignoreCase = true) }
            ?: throw bad("邀请码不存在，请检查或留空", "BAD_INVITE")
        store.smsCodes.remove(phone)
        val u = store.addUser(phone, password, nickname, gender, null, null)
        if (inviter != null) {
            u.invitedBy = inviter.id
            inviter.rewardCents += INVITE_REWARD_CENTS
            inviter.wallet += WalletEntry("invite_reward", INVITE_REWARD_CENTS, now())
            store.notify(inviter, "invite_reward", "邀请奖励到账",
                "你邀请的好友「${u.nickname}」（${u.phoneMasked()}）已注册，奖励 ${INVITE_REWARD_CENTS / 100} 元已计入奖励余额。", "/m/invite")
        }
        return mapOf("token" to store.newToken(u), "user" to meJson(u))
    }

    private fun checkNickname(n: String) {
        if (n.codePointCount(0, n.length) !in 2..20) throw bad("昵称需 2–20 个字", "BAD_NICKNAME")
    }

    private fun checkGender(g: String) {
        if (g !in setOf("unknown", "male", "female")) throw bad("性别取值不正确", "BAD_GENDER")
    }

    // ---------- listings ----------

    private fun Call.listListings(): Any {
        val kind = query["kind"]?.trim().orEmpty()
        if (kind.isNotEmpty() && kind !in HOME_TABS) throw bad("未知的信息类型")
        val terms = query["q"].orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val sort = query["sort"]?.trim().orEmpty().ifEmpty { "new" }
        if (sort != "new") throw bad("不支持的排序方式")
        val size = qInt("page_size", if (terms.isNotEmpty()) 50 else 20, 1..100)
        val pg = qInt("page", 1, 1..10_000)
        val items = store.listings.values.filter { l ->
            l.isActive() && (kind.isEmpty() || l.kind == kind) &&
                terms.all { t -> listOf(l.title(), l.description, l.brand, l.model, l.code).any { it.lowercase().contains(t) } }
        }
        return page(newestFirst(items), viewer, pg, size)
    }

    /**
     * Reads the listing fields of a create/edit body into [l]. The app sends the whole form both
     * times, so edit reads it like create: a key left out takes its default (a left-out
     * price_cents means no price, shown as 面议). An empty picked key counts as left out.
     */
    private fun Call.applyFields(l: Listing) {
        fun pick(k: String, options: List<Pair<String, String>>, def: String, msg: String): String {
            val v = body.s(k)?.trim().orEmpty()
            if (v.isEmpty()) return def
            if (options.none { it.first == v }) throw bad(msg)
            return v
        }
        val kind = str("kind")
        if (kind !in HOME_TABS) throw bad("请选择信息类型", "BAD_KIND")
        val desc = str("description")
        if (desc.isEmpty()) throw bad("请填写信息描述", "EMPTY_DESCRIPTION")
        if (desc.length > 2000) throw bad("描述太长了，请控制在 2000 字以内")
        val category = pick("category", PUBLISH_CATEGORIES, "other", "未知的分类")
        val region = pick("region", PUBLISH_REGIONS, "all", "未知的地区")
        val condition = pick("condition", PUBLISH_CONDITIONS, "", "未知的成色")
        val unit = pick("price_unit", PRICE_UNITS, "unit", "未知的价格单位")
        val price = body.get("price_cents").orNull()?.let { try { it.asLong } catch (e: Exception) { throw bad("价格不正确") } }
        if (price != null && price < 0) throw bad("价格不能为负数")
        val qty = int("quantity") ?: 1
        if (qty < 1) throw bad("数量至少为 1")
        val images = body.arr("images")?.map { e -> e.orNull()?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: throw bad("图片地址不正确") }
            ?.filter { it.isNotEmpty() } ?: emptyList()
        if (images.size > 9) throw bad("最多 9 张图片")
        // all checked: now change the listing
        l.kind = kind; l.description = desc; l.category = category; l.region = region; l.condition = condition
        l.priceUnit = unit; l.priceCents = price; l.quantity = qty; l.images = images
        l.brand = str("brand").take(50); l.model = str("model").take(80)
    }

    private fun Call.publish(): Any {
        val u = me
        store.checkActiveLimit(u)
        applyFields(Listing(0, "", u.id, now())) // check the fields before anything is stored
        val l = store.newListing(u)
        applyFields(l)
        store.notify(u, "publish", "发布成功", "你的「${l.title()}」已上架（编号 ${l.code}），展示 24 小时后自动下架。", "/m/share/${l.id}")
        return linkedMapOf(
            "listing" to linkedMapOf("id" to l.id, "code" to l.code, "display_no" to "No.%06d".format(l.id), "kind_label" to kindLabel(l.kind)),
            "quota" to linkedMapOf("today_count" to store.todayCount(u), "today_limit" to 0,
                "active_count" to store.activeCount(u), "active_limit" to store.activeLimit(u)),
        )
    }

    private fun Call.editListing(): Any {
        val l = owned(me, id())
        applyFields(l) // checks everything before it changes anything
        return mapOf("listing" to listingJson(l, me))
    }

    private fun Call.republish(): Any {
        val u = me
        val l = owned(u, id())
        if (l.isActive()) throw bad("这条信息还在展示中", "ALREADY_ACTIVE")
        store.checkActiveLimit(u)
        val t = now()
        l.removed = false; l.publishedAt = t; l.expiresAt = t + LISTING_TTL_MS; l.expiryNoticed = false
        return mapOf("ok" to true, "expires_at" to secs(l.expiresAt))
    }

    private fun Call.reveal(): Any {
        val u = me
        val l = listingOf(id())
        val owner = store.users.getValue(l.ownerId)
        val isOwner = owner.id == u.id
        if (!isOwner && !u.isMember())
            return mapOf("ok" to false, "need_membership" to true, "message" to "联系方式仅会员可见，开通会员后查看")
        if (!isOwner && store.reveals.add("${u.id}:${l.id}"))
            store.notify(owner, "contact", "有人查看了你的联系方式", "「${u.nickname}」查看了你发布的「${l.title()}」的联系方式，可能很快会联系你。", "/m/share/${l.id}")
        return mapOf("ok" to true, "phone" to owner.phone, "wechat" to (owner.wechat ?: ""))
    }

    private fun Call.report(): Any {
        val u = me
        val l = listingOf(id())
        val reason = str("reason")
        if (reason.isEmpty()) throw bad("请选择举报原因")
        store.reports += Report(l.id, u.id, reason, str("detail").take(500), now())
        return mapOf("ok" to true)
    }

    private fun Call.format(): Any {
        me
        val started = System.nanoTime()
        val text = body.s("text") ?: throw bad("请填写要排版的内容")
        val tidy = text.replace("\r\n", "\n").replace('\r', '\n')
            .lines().map { it.replace(Regex("[ \\t\\u3000]+"), " ").trim() }
            .joinToString("\n").replace(Regex("\n{3,}"), "\n\n").trim()
        return mapOf("formatted_text" to tidy, "changed" to (tidy != text), "elapsed_ms" to (System.nanoTime() - started) / 1_000_000)
    }

    private fun Call.myListings(): Any {
        val u = me
        val status = query["status"]?.trim().orEmpty().ifEmpty { "active" }
        if (status != "active" && status != "expired") throw bad("未知的状态")
        val mine = store.listings.values.filter { it.ownerId == u.id && (it.isActive() == (status == "active")) }
        return page(newestFirst(mine), u, qInt("page", 1, 1..10_000), qInt("page_size", 50, 1..100))
    }

    // ---------- favorites ----------

    private fun Call.favorites(): Any {
        val u = me
        val favs = u.favorites.reversed().mapNotNull { store.listings[it] } // most recently added first
        val (active, expired) = favs.partition { it.isActive() }
        return mapOf("active" to active.map { listingJson(it, u) }, "expired" to expired.map { listingJson(it, u) }, "count" to favs.size)
    }

    private fun Call.toggleFavorite(): Any {
        val u = me
        val l = listingOf(id())
        val on = if (l.id in u.favorites) { u.favorites.remove(l.id); false } else { u.favorites.add(l.id); true }
        return mapOf("favorited" to on, "count" to u.favorites.size)
    }

    // ---------- notifications, settings, profile ----------

    private fun Call.notifications(): Any {
        val u = me
        val tab = query["tab"]?.trim().orEmpty().ifEmpty { "all" }
        if (MSG_TABS.none { it.third == tab }) throw bad("未知的消息分类")
        val mine = store.notices.filter { it.userId == u.id }.sortedByDescending { it.id }
        fun inTab(n: Notice, t: String) = t == "all" || store.tabOf(n.type) == t
        val list = mine.filter { inTab(it, tab) }
        val size = qInt("page_size", 50, 1..100)
        val pg = qInt("page", 1, 1..10_000)
        return linkedMapOf(
            "items" to list.drop((pg - 1) * size).take(size).map { n ->
                linkedMapOf("id" to n.id, "type" to n.type, "type_label" to noticeLabel(n.type), "tab" to store.tabOf(n.type),
                    "title" to n.title, "body" to n.body, "link" to n.link, "read" to n.read, "created_at" to secs(n.createdAt))
            },
            "total" to list.size,
            "unread" to mine.count { !it.read },
            "counts" to MSG_TABS.associate { (_, key, t) -> key to mine.count { !it.read && inTab(it, t) } },
        )
    }

    private fun noticeLabel(type: String) = when (type) {
        "welcome" -> "公告"
        "publish" -> "发布成功"
        "expire" -> "到期提醒"
        "contact" -> "联系提醒"
        "invite_reward" -> "邀请奖励"
        "redeem" -> "会员兑换"
        "membership" -> "会员"
        else -> "通知"
    }

    private fun Call.saveSettings(): Any {
        val u = me
        val prefs = body.get("prefs").orNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: throw bad("缺少 prefs")
        for ((k, v) in prefs.entrySet()) {
            if (k in u.prefs && v.isJsonPrimitive && v.asJsonPrimitive.isBoolean) u.prefs[k] = v.asBoolean
        }
        return mapOf("prefs" to u.prefs)
    }

    private fun Call.profile(): Any {
        val u = me
        val nickname = str("nickname")
        checkNickname(nickname)
        val gender = str("gender").ifEmpty { u.gender }
        checkGender(gender)
        u.nickname = nickname; u.gender = gender
        return mapOf("ok" to true)
    }

    // ---------- wallet, membership, invite ----------

    private fun Call.wallet(): Any {
        val u = me
        return mapOf("reward_cents" to u.rewardCents, "items" to u.wallet.reversed().map {
            mapOf("kind" to it.kind, "amount_cents" to it.amountCents, "created_at" to secs(it.createdAt))
        })
    }

    private fun Call.membership(): Any {
        val u = me
        return linkedMapOf(
            "active" to u.isMember(), "days_left" to u.daysLeft(), "expires_at" to (if (u.isMember()) secs(u.memberUntil) else 0L),
            "benefits" to store.benefits, "wechat_ready" to true, "alipay_ready" to false,
            "price_cents" to store.membershipPrices,
        )
    }

    private fun Call.buy(): Any {
        val u = me
        val months = int("months") ?: 1
        val price = store.membershipPrices[months.toString()] ?: throw bad("不支持的开通时长")
        val channel = str("channel").ifEmpty { "native" }
        if (channel == "alipay") throw bad("支付宝支付暂未开通", "CHANNEL_UNAVAILABLE")
        val order = Order("VO" + store.randomDigits(10), u.id, months, channel, price, now())
        store.orders += order
        // Payment is not part of the stand-in: the order stays unpaid and grants nothing.
        return linkedMapOf("order_id" to order.id, "status" to order.status, "months" to months, "amount_cents" to price, "channel" to channel)
    }

    private fun Call.redeem(): Any {
        val u = me
        val months = int("months") ?: 1
        if (months !in 1..12) throw bad("兑换时长不正确")
        val cost = REDEEM_COST_CENTS * months
        if (u.rewardCents < cost)
            throw bad("奖励余额不足 ${cost / 100} 元，邀请好友注册可获得奖励", "INSUFFICIENT_BALANCE")
        val t = now()
        u.rewardCents -= cost
        u.memberUntil = maxOf(u.memberUntil, t) + months * REDEEM_DAYS * DAY_MS
        u.wallet += WalletEntry("membership_redeem", -cost, t)
        store.notify(u, "redeem", "会员兑换成功", "已用 ${cost / 100} 元奖励余额兑换 ${months * REDEEM_DAYS} 天会员，会员剩余 ${u.daysLeft()} 天。", "/m/membership")
        return mapOf("active" to u.isMember(), "days_left" to u.daysLeft())
    }

    private fun Call.invite(): Any {
        val u = me
        return linkedMapOf(
            "code" to u.inviteCode, "reg_url" to "http://$host/m/register?invite=${u.inviteCode}",
            "invited_count" to store.users.values.count { it.invitedBy == u.id }, "reward_cents" to u.rewardCents,
        )
    }

    // ---------- upload ----------

    private fun Call.upload(): Any {
        me
        val data = str("data")
        val m = Regex("^data:(image/(jpeg|jpg|png));base64,(.+)$", RegexOption.DOT_MATCHES_ALL).find(data)
            ?: throw bad("图片数据不正确", "BAD_IMAGE")
        val bytes = try { Base64.getMimeDecoder().decode(m.groupValues[3]) } catch (e: Exception) { throw bad("图片数据不正确", "BAD_IMAGE") }
        val png = bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()
        val jpeg = bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
        if (!png && !jpeg) throw bad("只支持 JPEG 或 PNG 图片", "BAD_IMAGE")
        if (bytes.size > 8 * 1024 * 1024) throw bad("图片太大了，请换一张", "BAD_IMAGE")
        val url = if (png) store.addUpload(bytes, "image/png", "png") else store.addUpload(bytes, "image/jpeg", "jpg")
        return mapOf("url" to url)
    }

    // ---------- encyclopedia ----------

    private fun norm(s: String) = s.lowercase().replace(Regex("\\s+"), "")
    private fun catLabel(key: String) = store.baikeCategories.firstOrNull { it.first == key }?.second ?: ""
    private fun specs(e: BaikeEntry) = e.json.getAsJsonArray("specs").map { it.asJsonObject.let { o -> o.s("k")!! to o.s("v")!! } }

    private fun baikeItem(e: BaikeEntry) = linkedMapOf(
        "slug" to e.slug, "name" to e.name, "brand" to e.brand, "category" to e.category, "category_label" to catLabel(e.category),
        "spec_line" to specs(e).take(3).joinToString(" · ") { it.second },
        "country" to e.str("country"), "region" to e.str("region"), "release_year" to (e.json.get("release_year")?.asInt ?: 0),
    )

    private fun Call.baikeList(): Any {
        val q = norm(query["q"].orEmpty())
        val category = query["category"]?.trim().orEmpty().let { if (it == "all") "" else it }
        val matched = store.baike.filter { e -> q.isEmpty() || (listOf(e.name, e.brand, e.slug, e.str("brand_label")) + e.aliases).any { norm(it).contains(q) } }
        val shown = matched.filter { category.isEmpty() || it.category == category }
        val size = qInt("page_size", 50, 1..100)
        val pg = qInt("page", 1, 1..10_000)
        return linkedMapOf(
            "total" to shown.size,
            "items" to shown.drop((pg - 1) * size).take(size).map { baikeItem(it) },
            "category_counts" to listOf(mapOf("key" to "all", "label" to "全部", "count" to matched.size)) +
                store.baikeCategories.map { (k, l) -> mapOf("key" to k, "label" to l, "count" to matched.count { it.category == k }) },
            "hot" to store.baikeHot,
            "groups" to store.baikeCategories.mapNotNull { (k, l) ->
                shown.filter { it.category == k }.takeIf { it.isNotEmpty() }?.let { items -> mapOf("key" to k, "title" to l, "items" to items.map { baikeItem(it) }) }
            },
        )
    }

    private fun baikeDetail(slug: String): Any {
        val e = store.baike.firstOrNull { it.slug == slug } ?: throw notFound("没有收录这个型号")
        fun refs(k: String) = e.slugs(k).mapNotNull { s -> store.baike.firstOrNull { it.slug == s } }.map { mapOf("slug" to it.slug, "name" to it.name) }
        fun links(k: String) = e.json.arr(k)?.map { it.asJsonObject.let { o -> mapOf("label" to o.s("label"), "url" to o.s("url")) } } ?: emptyList()
        return linkedMapOf(
            "slug" to e.slug, "name" to e.name, "brand" to e.brand, "brand_label" to e.str("brand_label"),
            "category" to e.category, "category_label" to catLabel(e.category),
            "country" to e.str("country"), "region" to e.str("region"),
            "official_url" to e.str("official_url"), "official_links" to links("official_links"),
            "release_year" to (e.json.get("release_year")?.asInt ?: 0), "eol" to (e.json.get("eol")?.asBoolean ?: false),
            "successor" to refs("successor"), "series" to refs("series"), "aliases" to e.aliases,
            "specs" to specs(e).map { mapOf("k" to it.first, "v" to it.second) },
            "description" to e.slugs("description"), "sources" to links("sources"),
        )
    }

    private fun Call.baikeFeedback(): Any {
        val text = str("text")
        if (text.codePointCount(0, text.length) !in 5..500) throw bad("请写 5–500 个字，说明缺少的型号或有误的地方")
        store.feedback += text
        return mapOf("ok" to true)
    }

    private fun Call.texts(): Any {
        val v = query["v"]?.trim()?.toIntOrNull() ?: 0
        return if (v == store.textsVersion) mapOf("version" to v, "unchanged" to true)
        else mapOf("version" to store.textsVersion, "texts" to store.texts)
    }

    // ---------- web pages and images ----------

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun html(title: String, body: String) = Raw(200, "text/html; charset=utf-8",
        ("<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>${esc(title)}</title></head>" +
            "<body style=\"font-family:sans-serif;margin:16px;line-height:1.6\">$body</body></html>").toByteArray())

    private fun rulesPage() = html(store.rulesTitle,
        "<h1>${esc(store.rulesTitle)}</h1><ol>" + store.rules.joinToString("") { "<li>${esc(it)}</li>" } + "</ol>")

    private fun Call.sharePage(l: Listing): Raw {
        val j = listingJson(l, null)
        val facts = listOf("类型" to j["kind_label"], "价格" to "${j["price_text"]} ${if (l.priceCents != null) "元/" + j["price_unit_label"] else ""}".trim(),
            "分类" to j["category_label"], "地区" to j["region_label"], "成色" to j["condition_label"], "数量" to l.quantity,
            "编号" to l.code, "状态" to mapOf("active" to "展示中", "expired" to "已过期", "removed" to "已下架")[l.status()])
            .filter { it.second.toString().isNotEmpty() }
        return html(l.title(), "<h1>${esc(l.title())}</h1><dl>" +
            facts.joinToString("") { "<dt>${it.first}</dt><dd>${esc(it.second.toString())}</dd>" } + "</dl>" +
            "<p>" + esc(l.description).replace("\n", "<br>") + "</p>" +
            l.images.joinToString("") { "<img src=\"${esc(it)}\" style=\"max-width:100%\">" } +
            "<p>发布者：${esc(store.users.getValue(l.ownerId).nickname)}（联系方式仅会员可见）</p>")
    }

    private fun Call.invitePoster(): Raw {
        val code = query["code"]?.trim().orEmpty()
        store.users.values.firstOrNull { it.inviteCode.equals(code, ignoreCase = true) } ?: throw notFound("邀请码不存在")
        return Raw(200, "image/png", solidPng(0xFF7A2F))
    }

    /** The poster renderer is not rebuilt: a plain solid-colour PNG stands in. */
    private fun solidPng(rgb: Int): ByteArray {
        val img = BufferedImage(375, 600, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until img.height) for (x in 0 until img.width) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
