/*
 * Holds the partner ID manifest attribute name and a minimum version string.
 */
@file:JvmName("GrabAuthSdkKt")

package com.pridatro.sdk.auth

const val PARTNER_APP_ID_ATTRIBUTE = "com.pridatro.sdk.PartnerId"
const val PAX_MIN_VERSION = "4.46.2"
