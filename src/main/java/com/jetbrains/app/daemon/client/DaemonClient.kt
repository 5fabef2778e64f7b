package com.jetbrains.app.daemon.client

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.delay

/** Client of the daemon at [baseUrl]. */
class DaemonClient(baseUrl: String) {
  /** Requests that set only a path go to [baseUrl]. */
  val apiHttpClient = HttpClient(CIO) {
    install(WebSockets)
    defaultRequest { url(baseUrl) }
  }

  /** Suspends until the daemon answers GET /status. */
  suspend fun awaitConnected() {
    // Any failure, including a refused connection, counts as not up; polls every 100 ms with no
    // limit.
    while (!runCatching { apiHttpClient.get("/status").status.isSuccess() }.getOrDefault(false)) delay(100)
  }
}
