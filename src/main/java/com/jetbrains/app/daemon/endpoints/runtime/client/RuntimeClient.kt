/*
 * Shared plumbing for daemon calls. Failures become DaemonApiException, responses are checked and
 * decoded from JSON, and request bodies are encoded as JSON text. Websocket text frames are
 * decoded into a channel that the caller's block consumes, and refused connections are retried.
 */
package com.jetbrains.app.daemon.endpoints.runtime.client

import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.http.encodedPath
import io.ktor.http.isSuccess
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.net.ConnectException

/** A failed daemon call. */
class DaemonApiException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** Runs [block], turning any failure but cancellation into a [DaemonApiException]. */
suspend fun <T> handleExceptions(block: suspend () -> T): T = try {
  block()
} catch (e: Exception) {
  // Cancellation is rethrown unchanged so it still propagates, and an existing DaemonApiException
  // is not wrapped twice.
  throw if (e is CancellationException || e is DaemonApiException) e else DaemonApiException(e.message, e)
}

/** Throws a [DaemonApiException] unless the status is a success. */
suspend fun HttpResponse.throwOnError() {
  // The message joins status and body, e.g. "400 Bad Request: not a directory: x".
  if (!status.isSuccess()) throw DaemonApiException("$status: ${bodyAsText()}")
}

suspend fun <T> HttpResponse.jsonBody(serializer: KSerializer<T>): T = Json.decodeFromString(serializer, bodyAsText())

fun <T> HttpRequestBuilder.setJsonBody(value: T, serializer: KSerializer<T>) =
  setBody(TextContent(Json.encodeToString(serializer, value), ContentType.Application.Json))

/** Runs [block] with the decoded text frames of a websocket at [path], calling [onRetry] while it can't connect. */
suspend fun <T> clientWebSocketIn(
  httpClient: HttpClient, path: String, inSerializers: InSerializers<T>,
  onRetry: suspend () -> Unit, block: suspend (ReceiveChannel<T>) -> Unit,
) {
  // Only a ConnectException repeats the loop; a finished session returns and any other failure
  // escapes.
  while (true) {
    try {
      return httpClient.webSocket({ url { encodedPath = path } }) {
        // The channel closes once incoming ends, and non-text frames are skipped.
        block(produce {
          for (frame in incoming) if (frame is Frame.Text) send(Json.decodeFromString(inSerializers.serializer, frame.readText()))
        })
      }
    } catch (e: ConnectException) {
      // onRetry sets the pause or limit between attempts, since the loop itself never waits.
      onRetry()
    }
  }
}
