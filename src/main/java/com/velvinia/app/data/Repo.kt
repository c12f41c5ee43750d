/*
 * Wraps the app's HTTP API: each function builds a path and an optional JSON body, sends it
 * through Api.call, and turns the reply into a model or returns the raw JSONObject. Replies are
 * read with opt getters and s(), so a missing field takes its default instead of throwing. login
 * and register store the returned token on Api before calling me(), so the profile request carries
 * that token. The extension functions at the end convert arrays and objects, dropping null entries
 * and entries that lack their key field. Exceptions from Api.call reach the caller, except in
 * logout and in the first request of editDraft.
 */
package com.velvinia.app.data

import org.json.JSONArray
import org.json.JSONObject

/** 业务仓库：封装真实接口并把 JSON 转为界面模型 */
object Repo {
    /**
     * Api.token is set to the reply's token, or to an empty string when there is none, before me()
     * runs. Unlike register, a missing token here replaces any token stored earlier.
     */
    fun login(phone: String, password: String): Me {
        val res = Api.call("POST", "/api/v1/auth/login", JSONObject().put("phone", phone).put("password", password).put("login_mode", "password"))
        Api.token = res.optString("token", "")
        return me()
    }

    /**
     * Any failure of the server call is swallowed, so clearToken still runs and the local login
     * state is dropped even when the request fails.
     */
    fun logout() {
        try { Api.call("POST", "/api/v1/auth/logout", JSONObject()) } catch (_: Exception) {}
        Api.clearToken()
    }

    /**
     * Missing membership, wallet or publish objects are replaced by empty ones, so every field
     * falls back to its default. isAdmin is true only when role is exactly "admin". activeLimit
     * defaults to 3. dailyUnlimited is true when the flag is set or when today_limit is 0 or
     * missing. For example, {"today_limit":5} gives false, and an empty publish object gives true.
     */
    fun me(): Me {
        val j = Api.call("GET", "/api/v1/me")
        val mship = j.optJSONObject("membership") ?: JSONObject()
        val wal = j.optJSONObject("wallet") ?: JSONObject()
        val pub = j.optJSONObject("publish") ?: JSONObject()
        return Me(
            id = j.optInt("id"),
            phone = j.s("phone"),
            nickname = j.s("nickname"),
            isMember = mship.optBoolean("active"),
            memberDaysLeft = mship.optInt("days_left"),
            inviteCode = j.s("invite_code"),
            balanceCents = wal.optInt("balance_cents"),
            todayCount = pub.optInt("today_count"),
            todayLimit = pub.optInt("today_limit", 0),
            activeCount = pub.optInt("active_count"),
            activeLimit = pub.optInt("active_limit", 3),
            totalUsed = pub.optInt("total_used", 0),
            totalLimit = pub.optInt("total_limit", 0),
            isAdmin = j.s("role", "user") == "admin",
            gender = j.s("gender", "unknown"),
            dailyUnlimited = pub.optBoolean("daily_unlimited", false) || pub.optInt("today_limit", 0) == 0,
        )
    }

    fun listings(page: Int = 1, pageSize: Int = 20, kind: String = ""): ListingPage {
        // Sorting is always "new". The kind filter is added only when it is non-empty, so page 2
        // with kind "sell" requests ...?page=2&page_size=20&sort=new&kind=sell.
        var url = "/api/v1/listings?page=$page&page_size=$pageSize&sort=new"
        if (kind.isNotEmpty()) url += "&kind=$kind"
        val j = Api.call("GET", url)
        return ListingPage(items = (j.optJSONArray("items") ?: JSONArray()).toListings(), total = j.optInt("total"))
    }

    fun search(q: String): ListingPage {
        // The query is form-encoded, so spaces become '+' and non-ASCII text becomes %XX bytes.
        // The request has no page parameter and asks for a fixed page size of 50.
        val qe = java.net.URLEncoder.encode(q, "UTF-8")
        val j = Api.call("GET", "/api/v1/listings?q=$qe&page_size=50")
        return ListingPage(items = (j.optJSONArray("items") ?: JSONArray()).toListings(), total = j.optInt("total"))
    }

    /**
     * Returns the reply unparsed, so the caller reads the revealed contact fields itself.
     */
    fun contactReveal(id: Int): JSONObject =
        Api.call("POST", "/api/v1/listings/$id/contact-reveal", JSONObject())

    fun reportListing(id: Int, reason: String, detail: String): JSONObject =
        Api.call("POST", "/api/v1/listings/$id/report", JSONObject().put("reason", reason).put("detail", detail))

    fun inviteInfo(): JSONObject = Api.call("GET", "/api/v1/invite")

    /**
     * The whole reply is treated as the listing object, with no wrapper key.
     */
    fun listing(id: Int): Listing = Api.call("GET", "/api/v1/listings/$id").toListing()

    fun myListings(status: String = "active"): ListingPage {
        val j = Api.call("GET", "/api/v1/my/listings?status=$status&page_size=50")
        val items = j.optJSONArray("items") ?: JSONArray()
        // When the reply has no total, it falls back to the number of items actually returned.
        return ListingPage(items = items.toListings(), total = j.optInt("total", items.length()))
    }

    /** 获取可编辑的帖子草稿 */
    fun editDraft(id: Int): JSONObject =
        try {
            // The edit endpoint may wrap the draft under "listing" or return it bare. Both shapes
            // are accepted.
            val j = Api.call("GET", "/api/v1/listings/$id/edit")
            j.optJSONObject("listing") ?: j
        } catch (_: Exception) {
            // 回退：读取整帖数据
            val j = Api.call("GET", "/api/v1/listings/$id")
            // This fallback runs after any exception from the edit endpoint. If this second
            // request fails too, its exception reaches the caller.
            j.optJSONObject("listing") ?: j
        }

    /** 提交修改回原帖 */
    fun updateListing(id: Int, kind: String, description: String, category: String, region: String,
                      priceCents: Int?, quantity: Int, brand: String, model: String, condition: String,
                      images: List<String>, priceUnit: String = "unit") {
        // Every field is sent on each update, and images goes as a JSON array of the given URLs in
        // order. The reply is discarded.
        val body = JSONObject().put("kind", kind).put("description", description).put("category", category)
            .put("region", region).put("quantity", quantity).put("brand", brand).put("model", model)
            .put("condition", condition).put("images", JSONArray(images)).put("price_unit", priceUnit)
        // A null price leaves price_cents out of the body entirely instead of sending it as JSON
        // null.
        if (priceCents != null) body.put("price_cents", priceCents)
        Api.call("POST", "/api/v1/listings/$id/edit", body)
    }

    fun removeListing(id: Int): JSONObject =
        Api.call("POST", "/api/v1/listings/$id/remove", JSONObject())

    /** 带验证码注册，返回 token 时保存登录状态 */
    fun register(phone: String, code: String, password: String, nickname: String, gender: String, inviteCode: String): Me {
        val res = Api.call("POST", "/api/v1/auth/register",
            JSONObject().put("phone", phone).put("code", code).put("password", password).put("nickname", nickname).put("gender", gender).put("invite_code", inviteCode))
        // The token is stored only when it is non-empty, so a reply without one keeps any earlier
        // token. me() then runs with whatever token Api holds.
        val tk = res.optString("token")
        if (tk.isNotEmpty()) Api.token = tk
        return me()
    }

    /** 发送短信验证码 */
    fun sendSms(phone: String, purpose: String = "register"): JSONObject =
        Api.call("POST", "/api/v1/auth/sms-code", JSONObject().put("phone", phone).put("purpose", purpose))

    /** 重新发布帖子 */
    fun republish(id: Int): JSONObject = Api.call("POST", "/api/v1/listings/$id/republish", JSONObject())

    /** 收藏列表：有效与已失效分开返回 */
    fun favorites(): FavoritePage {
        // count comes from the server, not from the sizes of the two lists. Either list is empty
        // when its array is missing.
        val j = Api.call("GET", "/api/v1/favorites")
        return FavoritePage(
            active = (j.optJSONArray("active") ?: JSONArray()).toListings(),
            expired = (j.optJSONArray("expired") ?: JSONArray()).toListings(),
            count = j.optInt("count"),
        )
    }

    /** 收藏/取消收藏，返回后是否处于已收藏 */
    fun toggleFavorite(id: Int): Boolean =
        Api.call("POST", "/api/v1/favorites/$id", JSONObject()).optBoolean("favorited")

    /** 通知中心：通知列表与各类计数 */
    fun notifications(tab: String = "all"): NoticePage {
        // Reads a single page of up to 50 notifications for the given tab.
        val j = Api.call("GET", "/api/v1/notifications?tab=$tab&page_size=50")
        val items = j.optJSONArray("items") ?: JSONArray()
        // Null or non-object entries are dropped. type_label defaults to 通知. created_at is read as
        // a long and narrowed with toInt, which keeps only its low 32 bits.
        val list = (0 until items.length()).mapNotNull { items.obj(it)?.let { o ->
            Notice(o.optInt("id"), o.s("type"), o.s("type_label", "通知"), o.s("title"), o.s("body"),
                o.s("link"), o.optBoolean("read"), o.optLong("created_at").toInt()) } }
        val c = j.optJSONObject("counts") ?: JSONObject()
        // Copies every key of the counts object. A value that is not numeric becomes 0 through
        // optInt.
        val counts = mutableMapOf<String, Int>().apply { c.keys().forEach { k -> put(k, c.optInt(k)) } }
        return NoticePage(list, j.optInt("total"), j.optInt("unread"), counts)
    }

    fun markRead(id: Int): JSONObject = Api.call("POST", "/api/v1/notifications/$id/read", JSONObject())
    fun readAll(): JSONObject = Api.call("POST", "/api/v1/notifications/read-all", JSONObject())
    fun deleteNotice(id: Int): JSONObject = Api.call("DELETE", "/api/v1/notifications/$id")

    /** 通知偏好设置，未给出的项默认开启 */
    fun settings(): Map<String, Boolean> {
        val p = Api.call("GET", "/api/v1/settings").optJSONObject("prefs") ?: JSONObject()
        // optBoolean with a default of true means a value that is neither a boolean nor the string
        // "true" or "false" reads as true. A missing prefs object gives an empty map.
        return mutableMapOf<String, Boolean>().apply { p.keys().forEach { k -> put(k, p.optBoolean(k, true)) } }
    }
    fun saveSettings(prefs: Map<String, Boolean>): Map<String, Boolean> {
        // The whole map is sent, not just the changed keys.
        val p = JSONObject(); prefs.forEach { (k, v) -> p.put(k, v) }
        // The result is the server's echoed prefs, parsed with the same default-true rule as
        // settings(). It is empty when the reply has no prefs.
        val res = Api.call("POST", "/api/v1/settings", JSONObject().put("prefs", p)).optJSONObject("prefs") ?: JSONObject()
        return mutableMapOf<String, Boolean>().apply { res.keys().forEach { k -> put(k, res.optBoolean(k, true)) } }
    }

    /** 更新昵称与性别 */
    fun updateProfile(nickname: String, gender: String) {
        Api.call("POST", "/api/v1/profile", JSONObject().put("nickname", nickname).put("gender", gender))
    }

    fun wallet(): JSONObject = Api.call("GET", "/api/v1/wallet")
    fun membership(): JSONObject = Api.call("GET", "/api/v1/membership")

    /** 开通会员 */
    fun buyMembership(months: Int = 1, channel: String = "native"): JSONObject =
        Api.call("POST", "/api/v1/membership/buy", JSONObject().put("months", months).put("channel", channel))

    /** 兑换会员 */
    fun redeemMembership(months: Int = 1): JSONObject =
        Api.call("POST", "/api/v1/membership/redeem", JSONObject().put("months", months))

    /** 上传压缩后的图片 data URL，返回图片地址 */
    fun uploadImage(dataUrl: String): String {
        // Returns an empty string when the reply has no url, so callers must check for that before
        // using the result.
        val j = Api.call("POST", "/api/v1/upload", JSONObject().put("data", dataUrl))
        return j.optString("url", "")
    }

    /**
     * 发布（多图 + 价格高级字段）。
     * 返回发布结果：新帖 id、今日/有效条数与上限，便于 UI 显示额度与编号。
     */
    fun publish(kind: String, description: String, category: String, region: String,
                priceCents: Int?, quantity: Int, brand: String, model: String, condition: String,
                images: List<String>, priceUnit: String = "unit"): PublishResult {
        // The body carries the same fields as updateListing and posts to the listing collection,
        // which creates a new listing.
        val body = JSONObject()
            .put("kind", kind).put("description", description).put("category", category)
            .put("region", region).put("quantity", quantity).put("brand", brand)
            .put("model", model).put("condition", condition).put("images", JSONArray(images))
            .put("price_unit", priceUnit)
        // A null price is left out of the body, the same as in updateListing.
        if (priceCents != null) body.put("price_cents", priceCents)
        return parsePublishResult(Api.call("POST", "/api/v1/listings", body))
    }

    /** 简易发布：只发文字、类型与图片 */
    fun publishSimple(description: String, kind: String, images: List<String> = emptyList()): PublishResult {
        // Sends only description, kind and images. Other listing fields are not included in the
        // body.
        val body = JSONObject().put("description", description).put("kind", kind).put("images", JSONArray(images))
        return parsePublishResult(Api.call("POST", "/api/v1/listings", body))
    }

    fun formatText(text: String): FormatResult {
        val body = JSONObject().put("text", text)
        // Each missing field falls back to a neutral value: the input text unchanged, changed
        // false, and 0 ms elapsed.
        val j = Api.call("POST", "/api/v1/listings/format", body)
        return FormatResult(
            j.optString("formatted_text", text),
            j.optBoolean("changed", false),
            j.optLong("elapsed_ms", 0L),
        )
    }

    /** 百科列表：支持 q/搜索 + category 筛选，返回结构化搜索视图 */
    fun baikeList(q: String = "", category: String = "", page: Int = 1, pageSize: Int = 50): BaikeListPage {
        // Only q is form-encoded. category, page and pageSize go into the URL as they are.
        val qq = java.net.URLEncoder.encode(q, "UTF-8")
        val j = Api.call("GET",
            "/api/v1/baike?q=$qq&category=$category&page=$page&page_size=$pageSize")
        val catCounts = mutableListOf<BaikeCategory>().apply {
            val arr = j.optJSONArray("category_counts") ?: JSONArray()
            // Null or non-object entries in category_counts are skipped, and the server's order is
            // kept.
            for (i in 0 until arr.length()) arr.obj(i)?.let {
                add(BaikeCategory(it.s("key"), it.s("label"), it.optInt("count"))) }
        }
        val hot = mutableListOf<String>().apply {
            val arr = j.optJSONArray("hot") ?: JSONArray()
            // Hot terms are trimmed, and blank or non-string-empty entries are dropped.
            for (i in 0 until arr.length()) arr.optString(i, "").trim().let { if (it.isNotEmpty()) add(it) }
        }
        // Each group's items go through toBaikeItems, so any item without a slug is dropped from
        // its group.
        val groups = mutableListOf<BaikeGroup>().apply {
            val arr = j.optJSONArray("groups") ?: JSONArray()
            for (i in 0 until arr.length()) arr.obj(i)?.let {
                add(BaikeGroup(
                    key = it.s("key"),
                    title = it.s("title"),
                    items = (it.optJSONArray("items") ?: JSONArray()).toBaikeItems(),
                ))
            }
        }
        return BaikeListPage(
            total = j.optInt("total"),
            categoryCounts = catCounts,
            hot = hot,
            items = (j.optJSONArray("items") ?: JSONArray()).toBaikeItems(),
            groups = groups,
        )
    }

    /** 百科详情 */
    fun baikeDetail(slug: String): BaikeModel {
        // The slug is form-encoded into the path segment.
        val d = Api.call("GET", "/api/v1/baike/${java.net.URLEncoder.encode(slug, "UTF-8")}")
        // A reply without a model object yields a BaikeModel whose fields are all empty or zero.
        // brandLabel falls back to brand when brand_label is absent or null.
        val m = d.optJSONObject("model") ?: JSONObject()
        return BaikeModel(
            slug = m.s("slug"),
            name = m.s("name"),
            brand = m.s("brand"),
            brandLabel = m.s("brand_label", m.s("brand")),
            category = m.s("category"),
            categoryLabel = m.s("category_label"),
            country = m.s("country"),
            region = m.s("region"),
            officialUrl = m.s("official_url"),
            officialLinks = (m.optJSONArray("official_links") ?: JSONArray()).toBaikeLinks(),
            releaseYear = m.optInt("release_year"),
            eol = m.optBoolean("eol", false),
            successor = (m.optJSONArray("successor") ?: JSONArray()).toBaikeRefs(),
            series = (m.optJSONArray("series") ?: JSONArray()).toBaikeRefs(),
            aliases = (m.optJSONArray("aliases") ?: JSONArray()).toStrings(),
            specs = (m.optJSONArray("specs") ?: JSONArray()).toBaikeSpecs(),
            description = (m.optJSONArray("description") ?: JSONArray()).toStrings(),
            sources = (m.optJSONArray("sources") ?: JSONArray()).toBaikeLinks(),
        )
    }

    fun baikeFeedback(text: String) {
        Api.call("POST", "/api/v1/baike/feedback", JSONObject().put("text", text))
    }

    /**
     * A missing quota or listing object gives zeros and empty strings, so an id of 0 means the
     * reply carried no listing.
     */
    private fun parsePublishResult(d: JSONObject): PublishResult {
        val q = d.optJSONObject("quota") ?: JSONObject()
        val l = d.optJSONObject("listing") ?: JSONObject()
        return PublishResult(
            id = l.optInt("id"),
            todayCount = q.optInt("today_count"),
            todayLimit = q.optInt("today_limit"),
            activeCount = q.optInt("active_count"),
            activeLimit = q.optInt("active_limit"),
            code = l.optString("code", ""),
            displayNo = l.optString("display_no", ""),
            kindLabel = l.optString("kind_label", ""),
        )
    }
}

/** 取字符串字段, 容忍 JSON null. */
fun JSONObject.s(key: String, def: String = ""): String =
    if (isNull(key)) def else optString(key, def)

/**
 * isNull is true for an out-of-range index as well as for JSON null, so this returns null in both
 * cases and also for non-object entries.
 */
fun JSONArray.obj(i: Int): JSONObject? = if (isNull(i)) null else optJSONObject(i)

private fun JSONObject.toBaikeItem(): BaikeItem? {
    // An entry without a slug is discarded, because callers open detail pages by slug.
    val sg = s("slug"); if (sg.isEmpty()) return null
    return BaikeItem(sg, s("name"), s("brand"), s("category"), s("category_label"),
        s("spec_line"), s("country"), s("region"), optInt("release_year"))
}

fun JSONArray.toBaikeItems(): List<BaikeItem> =
    (0 until length()).mapNotNull { obj(it)?.toBaikeItem() }

/**
 * Links with an empty or null url are dropped, while an empty label is kept.
 */
fun JSONArray.toBaikeLinks(): List<BaikeLink> = (0 until length()).mapNotNull { i ->
    obj(i)?.let { val u = it.s("url"); if (u.isEmpty()) null else BaikeLink(it.s("label"), u) }
}
/**
 * Refs without a slug are dropped.
 */
fun JSONArray.toBaikeRefs(): List<BaikeRef> = (0 until length()).mapNotNull { i ->
    obj(i)?.let { val sg = it.s("slug"); if (sg.isEmpty()) null else BaikeRef(sg, it.s("name")) }
}
/**
 * Every object entry is kept, even when k or v is empty.
 */
fun JSONArray.toBaikeSpecs(): List<BaikeSpec> =
    (0 until length()).mapNotNull { obj(it)?.let { o -> BaikeSpec(o.s("k"), o.s("v")) } }

/** 字符串数组去首尾空白, 丢掉空项. */
fun JSONArray.toStrings(): List<String> =
    (0 until length()).mapNotNull { i -> optString(i, "").trim().takeIf { it.isNotEmpty() } }

/**
 * isNull is also true when a key is absent, so phone and wechat become null when missing or null
 * and a string when present. contactVisible is true if either visible or allowed is set.
 */
fun JSONObject.toListing(): Listing {
    val seller = optJSONObject("seller") ?: JSONObject()
    val contact = optJSONObject("contact") ?: JSONObject()
    // 服务端给的是 expires_at (unix 秒), 换算成剩余小时数.
    val now = System.currentTimeMillis() / 1000
    // For example, expires_at = now + 9000 gives 9000 / 3600 = 2 hours, because the division
    // truncates. A time already past is clamped to 0.
    val expAt = optLong("expires_at", 0L)
    // A missing or zero expires_at also gives 0, so 0 hours covers both an expired listing and one
    // with no expiry.
    val expiresIn = if (expAt > 0L) ((expAt - now) / 3600).toInt().coerceAtLeast(0) else 0
    val images = optJSONArray("images") ?: JSONArray()
    // Empty image strings are dropped, but the strings are not trimmed.
    val imgs = (0 until images.length()).mapNotNull { i -> images.optString(i, "").takeIf { it.isNotEmpty() } }
    // sellerVisible is derived from whether a name was sent, so an empty or null name hides the
    // seller.
    val sellerName = seller.s("name")
    return Listing(
        id = optInt("id"),
        title = s("title"),
        kind = s("kind", "sell"),
        kindLabel = s("kind_label", "设备出售"),
        description = s("description"),
        priceText = s("price_text", "面议"),
        priceUnitLabel = s("price_unit_label"),
        categoryLabel = s("category_label"),
        regionLabel = s("region_label", "全国"),
        conditionLabel = s("condition_label"),
        quantity = optInt("quantity", 1),
        images = imgs,
        views = optInt("views"),
        status = s("status", "active"),
        expiresInHours = expiresIn,
        sellerName = sellerName,
        sellerVisible = sellerName.isNotEmpty(),
        isOwner = optBoolean("is_owner", false),
        contactVisible = contact.optBoolean("visible", false) || contact.optBoolean("allowed", false),
        phone = if (contact.isNull("phone")) null else contact.optString("phone", ""),
        wechat = if (contact.isNull("wechat")) null else contact.optString("wechat", ""),
        phoneMasked = contact.s("phone_masked"),
        contactTip = contact.s("tip"),
        code = s("code"),
    )
}

/**
 * Null and non-object entries are skipped, and the remaining listings keep the array's order.
 */
fun JSONArray.toListings(): List<Listing> =
    (0 until length()).mapNotNull { i -> obj(i)?.toListing() }
