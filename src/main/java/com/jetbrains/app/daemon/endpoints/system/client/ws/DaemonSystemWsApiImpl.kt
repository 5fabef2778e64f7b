/*
 * Implements the socket call by handing clientWebSocketIn the shared HttpClient, a path ending in
 * the process id, and the UrlHandlingMessage serializer.
 */
package com.jetbrains.app.daemon.endpoints.system.client.ws

import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketIn
import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import com.jetbrains.app.daemon.endpoints.system.shared.ws.UrlHandlingMessage
import io.ktor.client.HttpClient
import kotlinx.coroutines.channels.ReceiveChannel

class DaemonSystemWsApiImpl(
  private val httpClient: HttpClient,
  private val onRetry: suspend () -> Unit,
) : DaemonSystemWsApi {
  
  /**
   * The onRetry hook goes to clientWebSocketIn unchanged, along with block; when the hook runs is
   * decided inside that function.
   */
  override suspend fun eventsHandleUri(processId: Long, block: suspend (ReceiveChannel<UrlHandlingMessage>) -> Unit) = clientWebSocketIn(
    httpClient, "/system/events/handleUri/$processId",
    InSerializers(
      UrlHandlingMessage.serializer()
    ),
    onRetry, block
  )
}
