/*
 * Implements the daemon's system calls with Ktor's HttpClient. Each method sends one request with
 * a fixed HTTP method and encoded path, then calls throwOnError on the response. The two reads
 * then decode the JSON body with the model's serializer. Every call runs inside handleExceptions.
 * Only the path is set here, so the host and other settings come from the injected client.
 */
package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.setJsonBody
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import com.jetbrains.app.daemon.endpoints.system.shared.model.JetBrainsAppDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.LoggerLevels
import com.jetbrains.app.daemon.endpoints.system.shared.model.StatusResponse

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodedPath

/**
 * The HttpClient comes from the caller, and this class never closes it.
 */
class DaemonSystemApiImpl(
    private val httpClient: HttpClient
) : DaemonSystemApi {
    override suspend fun status(): StatusResponse = handleExceptions {
        val httpResponse = httpClient.request {
            method = HttpMethod.Get
            url { encodedPath = "/status" }
        }
        // This runs before jsonBody, so the body is decoded only after throwOnError returns.
        httpResponse.throwOnError()
        httpResponse.jsonBody(StatusResponse.serializer())
    }

    override suspend fun appDiscover(request: JetBrainsAppDiscoveryRequest) = handleExceptions {
        val httpResponse = httpClient.request {
            method = HttpMethod.Post
            url { encodedPath = "/app/discover" }
            setJsonBody(request, JetBrainsAppDiscoveryRequest.serializer())
        }
        httpResponse.throwOnError()
    }

    override suspend fun getLoggerLevels(): LoggerLevels = handleExceptions {
        val httpResponse = httpClient.request {
            method = HttpMethod.Get
            url { encodedPath = "/system/logger/levels" }
        }
        httpResponse.throwOnError()
        httpResponse.jsonBody(LoggerLevels.serializer())
    }

    /**
     * This shares its path with getLoggerLevels; the POST method and the JSON body are what set
     * the two apart.
     */
    override suspend fun setLoggerLevels(request: LoggerLevels) = handleExceptions {
        val httpResponse = httpClient.request {
            method = HttpMethod.Post
            url { encodedPath = "/system/logger/levels" }
            setJsonBody(request, LoggerLevels.serializer())
        }
        httpResponse.throwOnError()
    }
}
