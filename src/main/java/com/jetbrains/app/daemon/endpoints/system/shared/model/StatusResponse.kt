/*
 * JSON status reply carrying the number of discovered apps.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class StatusResponse(val discoveredApps: Int)
