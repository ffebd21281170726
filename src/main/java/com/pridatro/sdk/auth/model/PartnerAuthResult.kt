/*
 * Holds an access token and two encrypted keys; each defaults to empty text but may be null.
 */
package com.pridatro.sdk.auth.model

data class PartnerAuthResult (
        val accessToken: String? = "",
        val encryptedConfidentialityKey: String? = "",
        val encryptedIntegrityKey: String? = ""
)
