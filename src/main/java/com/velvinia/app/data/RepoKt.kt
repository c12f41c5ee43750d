package com.velvinia.app.data

import org.json.JSONArray
import org.json.JSONObject

/** 取字符串字段, 容忍 JSON null. */
fun JSONObject.s(key: String, def: String = ""): String =
    if (isNull(key)) def else optString(key, def)

/**
 * Returns null for an out-of-range index, a JSON null, or an entry that is not an object, so
 * callers can use mapNotNull.
 */
fun JSONArray.obj(i: Int): JSONObject? = if (isNull(i)) null else optJSONObject(i)

private fun JSONObject.toBaikeItem(): BaikeItem? {
    // Entries without a slug are dropped. Every other field may be empty, and release_year
    // defaults to 0.
    val sg = s("slug"); if (sg.isEmpty()) return null
    return BaikeItem(sg, s("name"), s("brand"), s("category"), s("category_label"),
        s("spec_line"), s("country"), s("region"), optInt("release_year"))
}

fun JSONArray.toBaikeItems(): List<BaikeItem> =
    (0 until length()).mapNotNull { obj(it)?.toBaikeItem() }

fun JSONArray.toBaikeLinks(): List<BaikeLink> = (0 until length()).mapNotNull { i ->
    obj(i)?.let { val u = it.s("url"); if (u.isEmpty()) null else BaikeLink(it.s("label"), u) }
}
fun JSONArray.toBaikeRefs(): List<BaikeRef> = (0 until length()).mapNotNull { i ->
    obj(i)?.let { val sg = it.s("slug"); if (sg.isEmpty()) null else BaikeRef(sg, it.s("name")) }
}
fun JSONArray.toBaikeSpecs(): List<BaikeSpec> =
    (0 until length()).mapNotNull { obj(it)?.let { o -> BaikeSpec(o.s("k"), o.s("v")) } }

/** 字符串数组去首尾空白, 丢掉空项. */
fun JSONArray.toStrings(): List<String> =
    (0 until length()).mapNotNull { i -> optString(i, "").trim().takeIf { it.isNotEmpty() } }

fun JSONObject.toListing(): Listing {
    // A missing seller or contact becomes an empty object, so every field below falls back to its
    // default.
    val seller = optJSONObject("seller") ?: JSONObject()
    val contact = optJSONObject("contact") ?: JSONObject()
    // 服务端给的是 expires_at (unix 秒), 换算成剩余小时数.
    val now = System.currentTimeMillis() / 1000
    val expAt = optLong("expires_at", 0L)
    // This gives whole hours left, truncated and never negative. For example, 5400 s remaining
    // gives 1. A missing or zero expires_at also gives 0.
    val expiresIn = if (expAt > 0L) ((expAt - now) / 3600).toInt().coerceAtLeast(0) else 0
    val images = optJSONArray("images") ?: JSONArray()
    // Unlike toStrings, entries are not trimmed. Only empty strings are dropped.
    val imgs = (0 until images.length()).mapNotNull { i -> images.optString(i, "").takeIf { it.isNotEmpty() } }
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

fun JSONArray.toListings(): List<Listing> =
    (0 until length()).mapNotNull { i -> obj(i)?.toListing() }
