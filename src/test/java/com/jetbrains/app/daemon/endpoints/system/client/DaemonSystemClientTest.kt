package com.jetbrains.app.daemon.endpoints.system.client

import StandInDaemon
import com.jetbrains.app.daemon.client.DaemonClient
import com.jetbrains.app.daemon.endpoints.runtime.client.DaemonApiException
import com.jetbrains.app.daemon.endpoints.system.client.ws.daemonSystemWsApi
import com.jetbrains.app.daemon.endpoints.system.shared.model.*
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.net.ServerSocket
import kotlin.test.*

class DaemonSystemClientTest {
  private val daemon = StandInDaemon()
  private val client = DaemonClient(daemon.url)
  private val api = client.daemonSystemApi()

  @AfterTest
  fun stopDaemon() = daemon.stop()

  @Test
  fun discoveredAppsShowInStatusAndABadPathThrows() = runBlocking {
    // "." and ".." are distinct strings, so both count toward the asserted 2.
    for (path in listOf(".", "..")) api.appDiscover(JetBrainsAppDiscoveryRequest(path))
    assertFailsWith<DaemonApiException> { api.appDiscover(JetBrainsAppDiscoveryRequest("")) }
    assertEquals(2, api.status().discoveredApps)
  }

  @Test
  fun updatedLevelsAreReadBack() = runBlocking {
    api.setLoggerLevels(LoggerLevels(mapOf("http" to "WARN")))
    assertEquals(LoggerLevels(mapOf("root" to "INFO", "http" to "WARN")), api.getLoggerLevels())
  }

  @Test(timeout = 10_000)
  fun urlsArriveInOrderForTheirProcessOnly() = runBlocking {
    // Messages queue before the websocket opens; process 2's stays in its own channel.
    daemon.handleUri(2, "other")
    daemon.handleUri(1, "first")
    daemon.handleUri(1, "second")
    client.daemonSystemWsApi().eventsHandleUri(1) { assertEquals(listOf("first", "second"), List(2) { _ -> it.receive().url }) }
  }

  @Test(timeout = 10_000)
  fun callsThrowWhileDaemonIsDownAndWebSocketWaitsForIt() = runBlocking {
    // Binding port 0 and closing the socket yields a free port with no listener yet.
    val port = ServerSocket(0).use { it.localPort }
    val downClient = DaemonClient("http://localhost:$port")
    // Started before any daemon listens; the test relies on this call waiting for lateDaemon,
    // bounded by the timeout.
    val received = async { downClient.daemonSystemWsApi().eventsHandleUri(7) { assertEquals("late", it.receive().url) } }
    assertFailsWith<DaemonApiException> { downClient.daemonSystemApi().status() }
    val lateDaemon = StandInDaemon(port)
    lateDaemon.handleUri(7, "late")
    received.await()
    lateDaemon.stop()
  }
}
