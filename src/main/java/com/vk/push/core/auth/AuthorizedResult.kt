/*
 * Carries a single authorization flag as a Parcelable value, with @Parcelize generating its Parcel
 * handling.
 */
package com.vk.push.core.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
internal data class AuthorizedResult(val isAuthorized: Boolean) : Parcelable
