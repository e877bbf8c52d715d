/*
 * Immutable sheet settings; buttons is a star-projected ArrayList, so element types go unchecked
 * when read.
 */
package com.pushwoosh.inapp.ui

data class SheetContent(
    val backgroundColor: Int,
    val title: k1?,
    val message: k1?,
    val imageUrl: String?,
    val showCloseButton: Boolean,
    val buttons: ArrayList<*>,
    val dimsBackground: Boolean
)
