package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.endpoints.system.shared.model.JetBrainsAppDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.LoggerLevels
import com.jetbrains.app.daemon.endpoints.system.shared.model.StatusResponse

/** System, logging, and discovery APIs. */
interface DaemonSystemApi {
    /** Fetches the daemon status. */
    suspend fun status(): StatusResponse

    /** Sends an app discovery request to the daemon. */
    suspend fun appDiscover(request: JetBrainsAppDiscoveryRequest)

    /** Read current daemon logger levels. */
    suspend fun getLoggerLevels(): LoggerLevels

    /**
     * Update daemon log levels.
     */
    suspend fun setLoggerLevels(request: LoggerLevels)
}
