// Stand-in for the app's backend, which is not part of this project: the in-memory data of the
// stub server in Backend.kt, seeded from stubs/seed.json. Every start of the server gets a fresh
// Store. The server runs each request while holding the Store's lock (synchronized(store)); code
// outside the server (a test) that changes several things at once should do the same.
package com.velvinia.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId

const val HOUR_MS = 3_600_000L
const val DAY_MS = 24 * HOUR_MS
/** A listing shows this long after (re)publishing. */
const val LISTING_TTL_MS = DAY_MS
const val INVITE_REWARD_CENTS = 1000
/** Reward balance that buys [REDEEM_DAYS] days of membership. */
const val REDEEM_COST_CENTS = 3000
const val REDEEM_DAYS = 30
const val ACTIVE_LIMIT_MEMBER = 3
const val ACTIVE_LIMIT_NON_MEMBER = 1

/** An API failure: HTTP status, error code and a user-facing (Chinese) message. */
class ApiError(val status: Int, val code: String, override val message: String) : RuntimeException(message)

fun now(): Long = System.currentTimeMillis()

class User(
    val id: Int, val phone: String, var password: String, var nickname: String, var gender: String,
    val inviteCode: String, var wechat: String?,
) {
    /** Membership end, epoch milliseconds; a member while it is in the future. */
    @Volatile var memberUntil: Long = 0
    @Volatile var rewardCents: Int = 0
    var invitedBy: Int? = null
    val wallet = mutableListOf<WalletEntry>()
    val prefs = linkedMapOf("notify_system" to true, "notify_contact" to true, "notify_expire" to true)
    /** Favorite listing ids, in the order they were added. */
    val favorites = LinkedHashSet<Int>()
    fun isMember(at: Long = now()) = memberUntil > at
    fun daysLeft(at: Long = now()) = if (isMember(at)) ((memberUntil - at + DAY_MS - 1) / DAY_MS).toInt() else 0
    fun phoneMasked() = if (phone.length >= 7) phone.take(3) + "****" + phone.takeLast(4) else phone
}

class WalletEntry(val kind: String, val amountCents: Int, val createdAt: Long)

class Listing(val id: Int, val code: String, val ownerId: Int, val createdAt: Long) {
    var kind = "sell"
    var description = ""
    var category = "other"
    var region = "all"
    var condition = ""
    var priceCents: Long? = null
    var priceUnit = "unit"
    var quantity = 1
    var brand = ""
    var model = ""
    var images: List<String> = emptyList()
    var views = 0
    var publishedAt = createdAt
    /** Epoch milliseconds; the listing counts as expired from then on. */
    var expiresAt = createdAt + LISTING_TTL_MS
    var removed = false
    /** Whether the owner was already told that this run of the listing expired. */
    var expiryNoticed = false
    fun status(at: Long = now()) = when {
        removed -> "removed"
        expiresAt <= at -> "expired"
        else -> "active"
    }
    fun isActive(at: Long = now()) = status(at) == "active"
    /** First non-blank line of the description, at most 30 characters. */
    fun title(): String {
        val line = description.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() } ?: ""
        return if (line.codePointCount(0, line.length) <= 30) line
        else line.substring(0, line.offsetByCodePoints(0, 30))
    }
}

class Notice(
    val id: Int, val userId: Int, val type: String, val title: String, val body: String,
    val link: String, val createdAt: Long,
) {
    var read = false
}

class Report(val listingId: Int, val userId: Int, val reason: String, val detail: String, val createdAt: Long)
class Order(val id: String, val userId: Int, val months: Int, val channel: String, val amountCents: Int, val createdAt: Long) {
    val status = "unpaid" // billing is not part of the stand-in: orders are never paid
}
class Upload(val bytes: ByteArray, val contentType: String)

class BaikeEntry(val json: JsonObject) {
    val slug: String = json.get("slug").asString
    val name: String = json.get("name").asString
    val brand: String = json.get("brand").asString
    val category: String = json.get("category").asString
    val aliases: List<String> = json.getAsJsonArray("aliases").map { it.asString }
    fun str(k: String): String = json.get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun slugs(k: String): List<String> = json.getAsJsonArray(k)?.map { it.asString } ?: emptyList()
}

class Store(seed: JsonObject) {
    val random = SecureRandom()
    val users = linkedMapOf<Int, User>()
    val listings = linkedMapOf<Int, Listing>()
    val notices = mutableListOf<Notice>()
    /** token -> user id */
    val tokens = mutableMapOf<String, Int>()
    /** phone -> last SMS code sent */
    val smsCodes = mutableMapOf<String, String>()
    val reports = mutableListOf<Report>()
    val orders = mutableListOf<Order>()
    val feedback = mutableListOf<String>()
    val uploads = mutableMapOf<String, Upload>()
    /** "viewerId:listingId" pairs whose contact reveal was already notified to the owner */
    val reveals = mutableSetOf<String>()
    private var nextUserId = 1
    private var nextListingId = 1
    private var nextNoticeId = 1
    private var nextUploadId = 1

    val welcome: JsonObject = seed.getAsJsonObject("welcome")
    val textsVersion: Int = seed.getAsJsonObject("texts").get("version").asInt
    val texts: Map<String, String> =
        seed.getAsJsonObject("texts").getAsJsonObject("items").entrySet().associate { it.key to it.value.asString }
    val rulesTitle: String = seed.getAsJsonObject("rules").get("title").asString
    val rules: List<String> = seed.getAsJsonObject("rules").getAsJsonArray("items").map { it.asString }
    val baikeCategories: List<Pair<String, String>> =
        seed.getAsJsonObject("baike").getAsJsonArray("categories").map { it.asJsonObject.let { c -> c.get("key").asString to c.get("label").asString } }
    val baikeHot: List<String> = seed.getAsJsonObject("baike").getAsJsonArray("hot").map { it.asString }
    val baike: List<BaikeEntry> = seed.getAsJsonObject("baike").getAsJsonArray("models").map { BaikeEntry(it.asJsonObject) }
    val membershipPrices: Map<String, Int> =
        seed.getAsJsonObject("membership").getAsJsonObject("price_cents").entrySet().associate { it.key to it.value.asInt }
    val benefits: List<String> = seed.getAsJsonObject("membership").getAsJsonArray("benefits").map { it.asString }

    init {
        val t = now()
        for (e in seed.getAsJsonArray("users")) {
            val u = e.asJsonObject
            val user = addUser(u.s("phone")!!, u.s("password") ?: "", u.s("nickname")!!, u.s("gender") ?: "unknown", u.s("invite_code"), u.s("wechat"))
            val days = u.get("member_days")?.asInt ?: 0
            if (days > 0) user.memberUntil = t + days * DAY_MS
            user.rewardCents = u.get("reward_cents")?.asInt ?: 0
        }
        for (e in seed.getAsJsonArray("listings")) {
            val o = e.asJsonObject
            val owner = user(o.s("seller")!!)
            val at = t - (o.get("age_hours").asDouble * HOUR_MS).toLong()
            val l = newListing(owner, at)
            l.kind = o.s("kind")!!; l.description = o.s("description")!!
            l.category = o.s("category") ?: "other"; l.region = o.s("region") ?: "all"
            l.condition = o.s("condition") ?: ""; l.priceUnit = o.s("price_unit") ?: "unit"
            l.priceCents = o.get("price_cents")?.takeUnless { it.isJsonNull }?.asLong
            l.quantity = o.get("quantity")?.asInt ?: 1
            l.brand = o.s("brand") ?: ""; l.model = o.s("model") ?: ""
            l.views = o.get("views")?.asInt ?: 0
            if (l.expiresAt <= t) l.expiryNoticed = true // expired before the store existed
        }
        for (m in baike) require(baikeCategories.any { it.first == m.category }) { "baike ${m.slug}: unknown category ${m.category}" }
    }

    // ---------- look-ups (also for tests) ----------

    fun user(phone: String): User = users.values.firstOrNull { it.phone == phone } ?: error("no user with phone $phone")
    fun userOrNull(phone: String): User? = users.values.firstOrNull { it.phone == phone }
    fun listing(id: Int): Listing = listings[id] ?: error("no listing $id")
    fun userByToken(token: String): User? = tokens[token]?.let { users[it] }

    /** Makes the user a member for [days] more days from now (for tests). */
    @Synchronized fun makeMember(phone: String, days: Int) { user(phone).memberUntil = now() + days * DAY_MS }

    // ---------- changes ----------

    fun randomDigits(n: Int) = (1..n).map { '0' + random.nextInt(10) }.joinToString("")

    fun addUser(phone: String, password: String, nickname: String, gender: String, inviteCode: String?, wechat: String?): User {
        val code = inviteCode ?: generateSequence { (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("") }
            .first { c -> users.values.none { it.inviteCode == c } }
        val u = User(nextUserId++, phone, password, nickname, gender, code, wechat)
        users[u.id] = u
        notify(u, "welcome", welcome.get("title").asString, welcome.get("body").asString, welcome.get("link").asString)
        return u
    }

    fun newToken(u: User): String {
        val bytes = ByteArray(24).also { random.nextBytes(it) }
        val tk = bytes.joinToString("") { "%02x".format(it) }
        tokens[tk] = u.id
        return tk
    }

    fun newListing(owner: User, at: Long = now()): Listing {
        val code = generateSequence { "VN" + randomDigits(6) }.first { c -> listings.values.none { it.code == c } }
        val l = Listing(nextListingId++, code, owner.id, at)
        listings[l.id] = l
        return l
    }

    fun addUpload(bytes: ByteArray, contentType: String, ext: String): String {
        val name = "${nextUploadId++}.$ext"
        uploads[name] = Upload(bytes, contentType)
        return "/m/uploads/$name"
    }

    /** Which message tab a notice type belongs to (keys of the app's MSG_TABS). */
    fun tabOf(type: String) = when (type) {
        "publish", "expire" -> "listing"
        "contact" -> "contact"
        else -> "system" // welcome, invite_reward, redeem, membership
    }

    /** Adds a notice for [u], unless the user switched that kind of notice off (the welcome notice always comes). */
    fun notify(u: User, type: String, title: String, body: String, link: String) {
        val pref = when (type) {
            "welcome", "publish" -> null
            "contact" -> "notify_contact"
            "expire" -> "notify_expire"
            else -> "notify_system"
        }
        if (pref != null && u.prefs[pref] == false) return
        notices += Notice(nextNoticeId++, u.id, type, title, body, link, now())
    }

    /** Tells owners about listings that expired since the last look. Runs before each request. */
    fun sweepExpired(at: Long = now()) {
        for (l in listings.values) {
            if (!l.removed && !l.expiryNoticed && l.expiresAt <= at) {
                l.expiryNoticed = true
                users[l.ownerId]?.let { notify(it, "expire", "信息已到期下架", "你发布的「${l.title()}」已展示满 24 小时，已自动下架。可在「我的信息」里重新发布。", "/m/my/listings") }
            }
        }
    }

    fun activeLimit(u: User) = if (u.isMember()) ACTIVE_LIMIT_MEMBER else ACTIVE_LIMIT_NON_MEMBER
    fun activeCount(u: User) = listings.values.count { it.ownerId == u.id && it.isActive() }
    fun todayCount(u: User): Int {
        val zone = ZoneId.of("Asia/Shanghai")
        // from now() rather than LocalDate.now(): under Robolectric System.currentTimeMillis() is its clock
        val start = Instant.ofEpochMilli(now()).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli()
        return listings.values.count { it.ownerId == u.id && it.createdAt >= start }
    }
    fun totalUsed(u: User) = listings.values.count { it.ownerId == u.id }

    fun checkActiveLimit(u: User) {
        if (activeCount(u) >= activeLimit(u))
            throw ApiError(403, "ACTIVE_LIMIT", "同时在售已达上限（非会员 $ACTIVE_LIMIT_NON_MEMBER 条、会员 $ACTIVE_LIMIT_MEMBER 条），下架一条后可继续发布")
    }

    companion object {
        fun fromSeed(): Store {
            val stream = Store::class.java.getResourceAsStream("/seed.json") ?: error("seed.json is not on the class path")
            return Store(stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }
    }
}

// ---------- small JSON helpers ----------

fun JsonElement?.orNull(): JsonElement? = if (this == null || isJsonNull) null else this
fun JsonObject.s(k: String): String? = get(k).orNull()?.let { if (it.isJsonPrimitive) it.asString else null }
fun JsonObject.arr(k: String): JsonArray? = get(k).orNull()?.let { if (it.isJsonArray) it.asJsonArray else null }
