/*
 * Error details read from a response body: a numeric code, a message and a status.
 */
package com.vk.push.core.network.model

data class ResponseError(
    val code: Int,
    val message: String,
    val status: String
)
