/*
 * Exposes InAppMessagePresenter's show function as a callable reference value.
 */
package com.pushwoosh.inapp.ui

internal val InAppShowFunction = InAppMessagePresenter::show
