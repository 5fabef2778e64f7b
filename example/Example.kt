import com.jetbrains.app.daemon.client.DaemonClient
import com.jetbrains.app.daemon.endpoints.system.client.daemonSystemApi
import com.jetbrains.app.daemon.endpoints.system.client.ws.daemonSystemWsApi
import com.jetbrains.app.daemon.endpoints.system.shared.model.*
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking {
  val daemon = StandInDaemon()
  val client = DaemonClient(daemon.url)
  val api = client.daemonSystemApi()
  // Arguments with "=" are logger levels, the rest are paths: "http=WARN /opt/ide" gives levels
  // ["http=WARN"] and paths ["/opt/ide"].
  val (levels, paths) = args.partition { "=" in it }
  paths.forEach { runCatching { api.appDiscover(JetBrainsAppDiscoveryRequest(it)) }.onFailure(::println) }
  println(api.status())
  api.setLoggerLevels(LoggerLevels(levels.associate { it.substringBefore('=') to it.substringAfter('=') }))
  println(api.getLoggerLevels())
  val processId = ProcessHandle.current().pid()
  paths.forEach { daemon.handleUri(processId, "file://$it") }
  // The block reads one message per handleUri call above, including paths whose discovery failed.
  client.daemonSystemWsApi().eventsHandleUri(processId) { channel -> repeat(paths.size) { println(channel.receive()) } }
  daemon.stop()
}
