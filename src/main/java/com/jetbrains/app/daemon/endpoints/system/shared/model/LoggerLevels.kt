package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.Serializable

/** Daemon logger levels by logger name. */
@Serializable
data class LoggerLevels(val levels: Map<String, String>)
