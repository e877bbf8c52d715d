/*
 * Immutable banner settings; a data class, so its constructor properties supply equals, hashCode
 * and copy.
 */
package com.pushwoosh.inapp.ui

data class BannerContent(
    val position: f,
    val imageUrl: String?,
    val title: k1?,
    val message: k1?,
    val backgroundColor: Int,
    val action: x,
    val autoDismissMs: Long,
    val showCloseButton: Boolean
)
