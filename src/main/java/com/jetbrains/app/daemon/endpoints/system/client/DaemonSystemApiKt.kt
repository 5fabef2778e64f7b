@file:JvmName("DaemonSystemApiKt")

package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.client.DaemonClient

/** Creates the system API client backed by this client's API HTTP client. */
fun DaemonClient.daemonSystemApi(): DaemonSystemApi = DaemonSystemApiImpl(apiHttpClient)
