/*
 * JSON websocket message carrying one URL handed to a process.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.ws

import kotlinx.serialization.Serializable

@Serializable
data class UrlHandlingMessage(val url: String)
