/*
 * Holds the constants GrabAuthManager uses to hand login off to the passenger app: the activity
 * request code, the target package and activity, the store URLs for installing that app, and the
 * intent extra keys.
 */
@file:JvmName("GrabAuthManagerKt")

package com.pridatro.sdk.auth

/**
 * This is a val rather than a const, so it is computed once when the file class loads; with the
 * default offset of 45887 it is 45888.
 */
val GRAB_AUTH_REQUEST_CODE = GrabAuthSdk.requestCodeOffset + 1

const val GRAB_PAX_PACKAGE_ID = "com.solrazo.passenger"
const val GRAB_AUTH_ACTIVITY = "com.pridatro.pax.sdk.auth.activities.GrabAuthActivity"

const val PLAY_STORE_APP_URL = "market://details"
const val PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details"

const val KEY_PERMISSIONS = "GRAB_SDK_PERMISSIONS"
const val KEY_AUTH_RESULT = "GRAB_SDK_AUTHENTICATION_RESULT"
const val KEY_ERROR = "GRAB_SDK_ERROR"
const val KEY_PARTNER_ID = "GRAB_SDK_PARTNER_APP_ID"
const val KEY_PARTNER_SIGNATURE = "GRAB_SDK_PARTNER_SIGNATURE"
const val KEY_PARTNER_PUBLIC_KEY = "GRAB_SDK_PUBLIC_KEY"
