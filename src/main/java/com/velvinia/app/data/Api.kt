/*
 * Keeps the backend address and login token in memory and mirrors them into SharedPreferences,
 * then uses them to build URLs and make blocking HttpURLConnection calls. init must run first to
 * load saved values, or the setters only change memory. callRaw attaches the token, sends a JSON
 * body, and turns non-2xx responses into ApiException, while call unwraps "data" from its result.
 * Media and page URLs reuse the base address with port 8800 swapped for 8895. friendlyError and
 * toDataUrl are helpers that map errors to messages and turn image bytes into JPEG data URLs.
 */
package com.velvinia.app.data

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import org.json.JSONObject

/**
 * 基于 HttpURLConnection 的后端 API 客户端；后端地址和登录令牌保存在 SharedPreferences。
 */
object Api {

    const val DEFAULT_BASE = "http://10.0.2.2:8800" // 安卓模拟器访问宿主机

    /**
     * Stays null until init runs, so the baseUrl and token setters skip persisting before that.
     */
    private var prefs: SharedPreferences? = null

    // init 直接写入这两个值，不经过会回写 SharedPreferences 的 setter
    private var currentBaseUrl: String = DEFAULT_BASE
    private var currentToken: String = ""

    var baseUrl: String
        get() = currentBaseUrl
        set(value) {
            currentBaseUrl = value.trim().trimEnd('/')
            prefs?.edit()?.putString("baseUrl", currentBaseUrl)?.apply()
        }

    var token: String
        get() = currentToken
        set(value) {
            currentToken = value
            prefs?.edit()?.putString("token", value)?.apply()
        }

    fun init(context: Context) {
        prefs = context.getSharedPreferences("velvinia", Context.MODE_PRIVATE)
        // A saved address wins over the device-based default, which is used only when none was
        // stored.
        currentBaseUrl = prefs?.getString("baseUrl", null) ?: defaultBase()
        currentToken = prefs?.getString("token", "") ?: ""
    }

    /** 按运行环境给一个默认地址（模拟器=宿主机10.0.2.2；真机=局域网）。 */
    fun defaultBase(): String {
        val hw = (Build.HARDWARE ?: "").lowercase()
        val product = (Build.PRODUCT ?: "").lowercase()
        val model = (Build.MODEL ?: "").lowercase()
        // A device counts as an emulator if any one of these hardware, product or model markers
        // matches.
        val emu = hw == "goldfish" || hw.startsWith("ranchu")
            || product.contains("sdk") || product.contains("emulator")
            || model.contains("sdk_gphone") || model.contains("emulator")
        return if (emu) DEFAULT_BASE else "http://192.168.0.219:8800"
    }

    /** 把异常翻译成可读中文提示（网络不通、超时、登录过期）；取消（页面离开、重新加载）不是错误，原样抛出。 */
    fun friendlyError(e: Throwable?): String {
        // Cancellation is thrown back to the caller, so a coroutine that was cancelled still
        // stops.
        if (e is CancellationException) throw e
        val m = e?.message ?: ""
        val l = m.lowercase()
        // The network checks come before the 401 check, and all of them test the lowercased
        // message. Any other message is returned unchanged, or an empty string if there is none.
        return when {
            "failed to connect" in l || "timed out" in l || "timeout" in l
                    || "refused" in l || "unreachable" in l ->
                "连不上服务器（$baseUrl"
            "401" in l || "unauthorized" in l -> "登录已过期，请重新登录"
            else -> m.takeIf { it.isNotEmpty() } ?: ""
        }
    }

    fun clearToken() {
        token = ""
    }

    /**
     * 媒体资源地址：把业务 API 端口 8800 换成 8895，其他地址原样使用。
     */
    val mediaBase: String
        get() = if (baseUrl.contains(":8800")) baseUrl.replace(":8800", ":8895") else baseUrl

    /** 把后端相对路径转成可展示的绝对 URL。 */
    fun mediaUrl(path: String): String =
        if (path.startsWith("http")) path else mediaBase.trimEnd('/') + path

    /** 下载文件，返回原始字节；相对路径拼接到 baseUrl。 */
    fun download(pathOrUrl: String): ByteArray {
        // A relative path is appended as is, so it must start with "/".
        val url = if (pathOrUrl.startsWith("http")) pathOrUrl else baseUrl + pathOrUrl
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 40000
        }
        // The whole body is read into memory. HttpURLConnection throws here for error statuses.
        return conn.inputStream.use { it.readBytes() }
    }

    /**
     * 用相对路径经 mediaBase 下载文件。
     */
    fun webDownload(path: String): ByteArray = download(pageUrl(path))

    /** 相对路径拼接到 mediaBase，缺少开头的 / 时补上。 */
    fun pageUrl(path: String): String {
        val p = if (path.startsWith("/")) path else "/$path"
        return mediaBase.trimEnd('/') + p
    }

    /** 底层原始调用：返回完整响应 JSON；非 2xx 时按其中的 error 抛 ApiException。 */
    fun callRaw(method: String, path: String, body: JSONObject? = null): JSONObject {
        val conn = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 12000
            readTimeout = 30000
            setRequestProperty("Accept", "application/json")
            // With an empty token, no Authorization header is sent.
            if (token.isNotEmpty()) setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is written before responseCode is read, because reading the status
                // sends the request.
                outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
        }
        val code = conn.responseCode
        // The error stream can be null, which leaves the text empty. Parsing then fails and the
        // call ends in BAD_RESPONSE.
        val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
            ?.use { it.bufferedReader().readText() }.orEmpty()
        conn.disconnect()
        val json = try {
            JSONObject(text)
        } catch (e: Exception) {
            // Any body that is not JSON, even on an error status, is reported as BAD_RESPONSE with
            // the status code as the message.
            throw ApiException("BAD_RESPONSE", "$code")
        }
        if (code !in 200..299) {
            // When the body has no "error" object, the code falls back to "HTTP_<status>" and the
            // message to the status number.
            val err = json.optJSONObject("error")
            throw ApiException(
                err?.optString("code", null) ?: "HTTP_$code",
                err?.optString("message", null) ?: "$code",
            )
        }
        return json
    }

    /**
     * 调用并解包 data；响应里没有 data 时返回空对象。
     */
    fun call(method: String, path: String, body: JSONObject? = null): JSONObject =
        callRaw(method, path, body).optJSONObject("data") ?: JSONObject()

    /**
     * 把图片字节按最长边 maxSide 缩小、以 quality 压成 JPEG，返回 `data:image/jpeg;base64,...`。
     * @throws ApiException BAD_IMAGE（字节无法解码为图片）
     */
    fun toDataUrl(bytes: ByteArray, maxSide: Int = 1280, quality: Int = 82): String {
        val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw ApiException("BAD_IMAGE", "这张图片读不出来，换一张试试")
        // For a 4000x3000 image, scale is 1280/4000 = 0.32, which gives 1280x960. Images already
        // within maxSide keep a scale of 1 and are not resized.
        val scale = min(1f, maxSide.toFloat() / maxOf(src.width, src.height))
        val bmp = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                src, (src.width * scale).toInt().coerceAtLeast(1),
                (src.height * scale).toInt().coerceAtLeast(1), true,
            )
        } else src
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * message is overridden, so friendlyError falls through to the server's own text.
     */
    class ApiException(val code: String, override val message: String) : Exception(message)
}
