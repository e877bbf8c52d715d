/*
 * Wraps an Android Context in an immutable holder exposed as its context property.
 */
package com.pushwoosh.inapp.ui

import android.content.Context

class ContextHolder(val context: Context)
