package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer

/** The serializer of the messages that a websocket brings in. */
class InSerializers<T>(val serializer: KSerializer<T>)
