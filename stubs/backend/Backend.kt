// Stand-in for the app's server (https://dranovo.example, https://payments.example), which cannot be
// had here: the JDK's HTTP server on 127.0.0.1 answers the app's form posts from stubs/backend/data.txt.
// start() also sends this JVM's https requests (the app's are all to *.example) to it.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.util.concurrent.atomic.AtomicInteger

object Backend {
    private val dir = File("stubs/backend")
    private val data = dir.resolve("data.txt").readLines().filter { !it.startsWith("#") }.map { it.split(" ", limit = 2) }
    private val orders = AtomicInteger()
    // When set, the answer to every request, as a failing server's page.
    @Volatile var page: String? = null
    private val port by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { answer(it) }
        server.start()
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL) = URL("http", "127.0.0.1", server.address.port, u.file).openConnection()
            }
        }
        server.address.port
    }

    fun start() = port

    private fun all(kind: String) = data.filter { it[0] == kind }.map { it[1] }

    private fun answer(x: HttpExchange) {
        val form = String(x.requestBody.readBytes()).split("&").associate { pair ->
            pair.split("=").map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it.getOrElse(1) { "" } } }
        val user = all("user").map { it.split(" ") }.find { it[0] == form["username"] && it[1] == form["password"] }
        val json = JSONObject()
        val reply: Any? = page ?: when (val name = x.requestURI.path.substringAfterLast("/")) {
            "login.php" -> if (user == null) json.put("error", "1").put("message", "Wrong username or password")
                else json.put("error", "0").put("user_type", user[2])
            "user_info.php" -> if (user == null) json.put("error", 1).put("amount_balance", "").put("aeps_balance", "")
                else json.put("error", 0).put("mobile", user[3]).put("email", user[4])
                    .put("amount_balance", user[5]).put("aeps_balance", user[6])
            "get_benner_list.php" -> if (user == null) json.put("error", "1")
                else json.put("error", "0").put("banner_pic", JSONArray(all("banner").map { JSONObject().put("banner_pic", it) }))
            "get_support.php" -> json.apply { all("support").forEach { put(it.substringBefore(" "), it.substringAfter(" ")) } }
            "tez_upi.php" -> if (user == null || form["request_money"].isNullOrEmpty()) json.put("status", "false") else json.put("status", "true")
                .put("result", JSONObject().put("payment_url", "https://payments.example/android_api/pay.php?order=${orders.incrementAndGet()}&amount=${form["request_money"]}"))
            "pay.php" -> "<p>UPI payment: ${x.requestURI.query.replace("&", ", ")}</p>"
            else -> dir.resolve("banners/$name").takeIf { it.isFile }?.readBytes()
        }
        val body = if (reply is ByteArray?) reply else reply.toString().toByteArray()
        x.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { x.responseBody.write(it) }
        x.close()
    }
}
