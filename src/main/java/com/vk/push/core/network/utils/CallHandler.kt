/*
 * Bridges OkHttp calls into coroutines and turns their responses into Result values. await
 * enqueues the call and suspends until its callback fires. executeCall and handleCall each await
 * the call, read the body on the IO dispatcher, then return either a failure or the parsed
 * success. Exceptions thrown anywhere on that path become Result.failure instead of propagating.
 */
package com.vk.push.core.network.utils

import com.vk.push.core.network.exception.VkpnsRequestException
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException
import com.vk.push.core.network.model.ResponseError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Executes a Call and parses the body to the specified type.
 */
suspend fun <T> executeCall(
    call: Call,
    parser: (String) -> T
): Result<T> {
    return try {
        val response = call.await()
        // string() blocks, so it runs on Dispatchers.IO; a missing body becomes an empty string
        // before any check is made.
        val body = withContext(Dispatchers.IO) { response.body?.string().orEmpty() }

        when {
            // Сначала проверяем, нет ли в теле ошибки.
            body.hasErrorBody() -> {
                // An error payload takes priority over the status code: a 200 response whose body
                // holds an error still fails, and it carries the payload's code rather than the
                // HTTP one.
                val error = body.parseErrorResponse()
                Result.failure(VkpnsRequestWithErrorBodyException(error.toString(), error.code))
            }
            // This branch is reached only when the body has no error payload; an exception thrown
            // by the parser is caught below and returned as a failure.
            response.isSuccessful -> Result.success(parser(body))
            else -> Result.failure(VkpnsRequestException(response.message, response.code))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/**
 * Executes a Call and parses the body to the specified type.
 */
suspend fun <T> handleCall(
    call: Call,
    parser: (String) -> T
): Result<T> {
    // Follows the same steps, in the same order, as executeCall.
    return try {
        val response = call.await()
        val body = withContext(Dispatchers.IO) { response.body?.string().orEmpty() }

        when {
            // Сначала проверяем, нет ли в теле ошибки.
            body.hasErrorBody() -> {
                val error = body.parseErrorResponse()
                Result.failure(VkpnsRequestWithErrorBodyException(error.toString(), error.code))
            }
            response.isSuccessful -> Result.success(parser(body))
            else -> Result.failure(VkpnsRequestException(response.message, response.code))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/**
 * Extension for okhttp3.Call to support awaiting as a coroutine.
 */
suspend fun Call.await(): Response {
    return suspendCancellableCoroutine { continuation ->
        val callback = object : Callback {
            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }

            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }
        }

        enqueue(callback)

        // Cancelling the coroutine also cancels the OkHttp call, so the request does not keep
        // running after no one is waiting for it.
        continuation.invokeOnCancellation {
            cancel()
        }
    }
}
