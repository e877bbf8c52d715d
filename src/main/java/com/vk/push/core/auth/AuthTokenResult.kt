/*
 * Holds an auth token string; @Parcelize generates the code that writes it to and reads it from a
 * Parcel.
 */
package com.vk.push.core.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
internal data class AuthTokenResult(val token: String) : Parcelable
