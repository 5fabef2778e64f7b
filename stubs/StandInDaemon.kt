// Stand-in for the daemon (tests and example): serves the system routes from memory.
import com.jetbrains.app.daemon.endpoints.system.shared.model.*
import com.jetbrains.app.daemon.endpoints.system.shared.ws.UrlHandlingMessage
import io.ktor.http.*
import io.ktor.server.application.*
import io.ktor.server.cio.*
import io.ktor.server.engine.*
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.websocket.*
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.json.Json
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap

class StandInDaemon(port: Int = ServerSocket(0).use { it.localPort }) {
  val url = "http://localhost:$port"
  private val apps = ConcurrentHashMap.newKeySet<String>()
  private val levels = ConcurrentHashMap(mapOf("root" to "INFO"))
  private val urls = ConcurrentHashMap<Long, Channel<UrlHandlingMessage>>()

  private val server = embeddedServer(CIO, port) {
    install(WebSockets)
    routing {
      get("/status") { call.respondText(Json.encodeToString(StatusResponse(apps.size))) }
      post("/app/discover") {
        val path = Json.decodeFromString<JetBrainsAppDiscoveryRequest>(call.receiveText()).installPath
        if (!File(path).isDirectory) return@post call.respondText("not a directory: $path", status = HttpStatusCode.BadRequest)
        apps += path
        call.respond(HttpStatusCode.OK)
      }
      route("/system/logger/levels") {
        get { call.respondText(Json.encodeToString(LoggerLevels(levels))) }
        post {
          levels += Json.decodeFromString<LoggerLevels>(call.receiveText()).levels
          call.respond(HttpStatusCode.OK)
        }
      }
      webSocket("/system/events/handleUri/{processId}") {
        for (message in urls(call.parameters["processId"]!!.toLong())) send(Json.encodeToString(message))
      }
    }
  }.start()

  /** Hands [url] to the websocket of [processId], as when an app asks to open it. */
  fun handleUri(processId: Long, url: String) = urls(processId).trySend(UrlHandlingMessage(url))

  fun stop() = server.stop()

  private fun urls(processId: Long) = urls.getOrPut(processId) { Channel(Channel.UNLIMITED) }
}
