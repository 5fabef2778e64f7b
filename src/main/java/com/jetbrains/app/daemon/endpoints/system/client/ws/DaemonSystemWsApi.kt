/*
 * Declares a socket call that hands a channel of UrlHandlingMessage values for a process id to a
 * suspending block.
 */
package com.jetbrains.app.daemon.endpoints.system.client.ws

import com.jetbrains.app.daemon.endpoints.system.shared.ws.UrlHandlingMessage
import kotlinx.coroutines.channels.ReceiveChannel

interface DaemonSystemWsApi {
  
  suspend fun eventsHandleUri(processId: Long, block: suspend (ReceiveChannel<UrlHandlingMessage>) -> Unit)
}
