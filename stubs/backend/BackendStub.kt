// Stand-in for the app's REST backend, which is not part of this repository: one HTTP server on this machine
// (OkHttp's MockWebServer with a Dispatcher), state in memory. It registers users (an email only once), logs
// them in, issues tokens and answers 401 to token calls without a valid one, stores uploaded CVs and serves them
// back, lists the jobs of the JSON file it is started with, returns a user by id and records applications.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import java.io.File
import java.net.InetAddress
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class BackendStub(private val jobsFile: File) : Dispatcher() {
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val server = MockWebServer()
    private val users = mutableListOf<Map<String, Any?>>()      // user id = index + 1
    private val tokens = mutableMapOf<String, Int>()
    private val files = mutableMapOf<String, ByteArray>()
    val applications = mutableListOf<Map<String, Any?>>()

    fun start(port: Int): BackendStub {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun stop() = server.shutdown()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/")
        return when {
            path == "register" -> register(json(request))
            path == "login" -> login(json(request))
            path == "upload" -> upload(request)
            path.startsWith("files/") -> file(files[path.removePrefix("files/")])
            path.startsWith("images/") -> file(File(jobsFile.parentFile, path).takeIf { it.isFile }?.readBytes())
            else -> {
                val userId = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")]
                    ?: return answer(401, mapOf("success" to false, "message" to "Invalid or missing token"))
                when {
                    path == "jobs" -> answer(200, mapOf("success" to true, "message" to "", "products" to jobs()))
                    path.startsWith("users/") -> user(path.removePrefix("users/").toIntOrNull())
                    path == "apply" -> apply(userId, json(request))
                    else -> answer(404, mapOf("success" to false, "message" to "Not found"))
                }
            }
        }
    }

    private fun register(body: Map<String, Any?>): MockResponse {
        if (users.any { it["email"] == body["email"] }) {
            return answer(200, mapOf("success" to false, "message" to "Email already registered"))
        }
        users.add(body)
        return answer(200, mapOf("success" to true, "message" to "Registered", "accessToken" to token(users.size), "userId" to users.size))
    }

    private fun login(body: Map<String, Any?>): MockResponse {
        val id = users.indexOfFirst { it["email"] == body["email"] && it["password"] == body["password"] } + 1
        if (id == 0) return answer(200, mapOf("success" to false, "message" to "Invalid email or password"))
        return answer(200, mapOf("success" to true, "message" to "Signed in", "accessToken" to token(id), "userId" to id,
            "fileUrl" to users[id - 1]["fileUrl"]))
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: continue
                if (!disposition.contains("name=\"file\"")) continue
                val name = UUID.randomUUID().toString() + "-" + disposition.substringAfter("filename=\"").substringBefore('"')
                files[name] = part.body.readByteArray()
                return answer(200, mapOf("success" to true, "imageUrl" to server.url("/files/$name").toString()))
            }
        }
        return answer(400, mapOf("success" to false, "message" to "No file"))
    }

    private fun user(id: Int?): MockResponse {
        val user = users.getOrNull((id ?: 0) - 1) ?: return answer(404, mapOf("success" to false, "message" to "No such user"))
        return answer(200, mapOf("success" to true, "message" to "", "user" to user - "password" - "c_password"))
    }

    private fun apply(userId: Int, body: Map<String, Any?>): MockResponse {
        val jobId = (body["jobId"] as? Number)?.toInt()
        if (jobs().none { (it["id"] as Number).toInt() == jobId }) return answer(200, mapOf("success" to false, "message" to "No such job"))
        applications.add(body + ("by" to userId))
        return answer(200, mapOf("success" to true, "message" to "Application sent"))
    }

    /** The jobs of the file; an image path without a host is served by this server. */
    private fun jobs(): List<Map<String, Any?>> = JsonParser.parseString(jobsFile.readText()).asJsonArray.map { element ->
        @Suppress("UNCHECKED_CAST")
        val job = gson.fromJson(element, Map::class.java) as Map<String, Any?>
        val images = (job["imageUrl"] as String).split(",").joinToString(",") {
            val image = it.trim()
            if (image.isEmpty() || image.startsWith("http")) image else server.url("/$image").toString()
        }
        job + ("imageUrl" to images)
    }

    private fun token(userId: Int) = UUID.randomUUID().toString().also { tokens[it] = userId }

    @Suppress("UNCHECKED_CAST")
    private fun json(request: RecordedRequest) = gson.fromJson(request.body.readUtf8(), Map::class.java) as Map<String, Any?>

    private fun file(bytes: ByteArray?) =
        if (bytes == null) answer(404, mapOf("success" to false, "message" to "No such file")) else MockResponse().setBody(Buffer().write(bytes))

    private fun answer(code: Int, body: Map<String, Any?>) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
