/*
 * Builds the socket API from a DaemonClient's apiHttpClient, with awaitConnected() as the retry
 * hook.
 */
@file:JvmName("DaemonSystemWsApiKt")

package com.jetbrains.app.daemon.endpoints.system.client.ws

import com.jetbrains.app.daemon.client.DaemonClient

fun DaemonClient.daemonSystemWsApi(): DaemonSystemWsApi {
  return DaemonSystemWsApiImpl(apiHttpClient) {
    awaitConnected()
  }
}
