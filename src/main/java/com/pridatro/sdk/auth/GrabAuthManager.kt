package com.pridatro.sdk.auth

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridatro.sdk.auth.crypto.CryptoUtils
import com.pridatro.sdk.auth.model.AuthError
import com.pridatro.sdk.auth.model.ErrorResponse
import com.pridatro.sdk.auth.model.PartnerAuthResult
import com.pridatro.sdk.auth.model.Permission
import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.SecretKey

/**
 * Shared singleton state. Each login replaces the key pair, so a result from an earlier login can
 * only be decrypted with the keys of the latest one.
 */
object GrabAuthManager {
    // public key, private key is generated on each login
    private var privateKey: PrivateKey? = null
    private var publicKey: PublicKey? = null

    // Callback for session events to the client
    private var authCallback: GrabAuthCallback? = null

    /**
     * Create a proper intent and start a new activity for result.
     *
     * @param fromActivity the activity which is responsible for starting the auth process
     * @param permissions the list of permissions
     */
    fun login(fromActivity: Activity, permissions: List<Permission>) {
        Validator.sdkInitialized()
        Validator.applicationContextNotNull()

        // Any exception here, including a missing context or a failed Play Store launch, is
        // reported as SDK_ERROR and never reaches the caller.
        try {
            val context = GrabAuthSdk.applicationContext
                    ?: throw NullPointerException()
            if (!Utility.hasGrabPaxInstalled(context)) {
                requestInstallGrabPax(fromActivity)
            } else {
                // Generate the partner private key and public key; a failure is already reported
                if (!generateKeyPair()) return

                // createAuthIntent throws when no public key is set, which ends up as SDK_ERROR.
                val authIntent = createAuthIntent(
                        GrabAuthSdk.applicationContext ?: throw NullPointerException(),
                        permissions
                )

                // A null intent is handled like a missing Grab app, so the user is sent to the
                // install page.
                authIntent
                        ?.let {
                            fromActivity.startActivityForResult(
                                    it,
                                    GRAB_AUTH_REQUEST_CODE
                            )
                        }
                        ?: requestInstallGrabPax(fromActivity)
            }
        } catch (exception: Exception) {
            authCallback?.onAuthFailure(AuthError.SDK_ERROR)
        }
    }

    /**
     * Create a proper intent and start a new activity for result.
     *
     * @param fromFragment the fragment which is responsible for starting the auth process
     * @param permissions the list of permissions
     */
    fun login(fromFragment: Fragment, permissions: List<Permission>) {
        login(fromFragment.activity, permissions)
    }

    /**
     * Handle the logic to be executed after users log-in through Grab sdk.
     *
     * @param requestCode the unique request code associated with the intent
     * @param resultCode result code
     * @param data the data is returned from the activity
     * @see [Activity.onActivityResult]
     */
    fun onAuthComplete(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, but onEnd below still fires for them.
        if (requestCode == GRAB_AUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                authCallback?.onCancel()
            } else {
                data?.let {
                    val error = it.getStringExtra(KEY_ERROR)
                    val authResult = it.getStringExtra(KEY_AUTH_RESULT)

                    when {
                        // An error extra wins over a result. A result is accepted only with
                        // RESULT_OK, so other non-cancel codes fail with
                        // RECEIVE_NULL_ERROR_AND_RESULT.
                        !error.isNullOrEmpty() -> handleErrorResponse(error)
                        !authResult.isNullOrEmpty() && resultCode == Activity.RESULT_OK -> handleAuthResult(authResult)
                        else -> authCallback?.onAuthFailure(AuthError.RECEIVE_NULL_ERROR_AND_RESULT)
                    }
                } ?: authCallback?.onAuthFailure(AuthError.RECEIVE_NULL_DATA)
            }
        } // else, silently ignore, not for Grab sdk.

        authCallback?.onEnd()
    }

    /**
     * Only one callback is kept; registering again replaces the previous one.
     */
    fun registerAuthCallback(callback: GrabAuthCallback) {
        authCallback = callback
    }

    // to let Grab Pax know your app is a valid partner
    // and with authorized permission
    private fun createAuthIntent(context: Context, permissions: List<Permission>): Intent? {
        // Joins the keys with commas, e.g. keys "a" and "b" give "a,b"; an empty list gives "".
        var permissionKeys = ""
        permissions.forEach { permissionKeys += "${it.key}," }
        permissionKeys = permissionKeys.removeSuffix(",")

        // Base64.DEFAULT inserts line breaks and a trailing newline.
        val pkBase64 =
                Base64.encodeToString(publicKey?.encoded ?: throw NullPointerException(), Base64.DEFAULT)

        val intent = Intent().setClassName(GRAB_PAX_PACKAGE_ID, GRAB_AUTH_ACTIVITY)
        intent.putExtra(KEY_PARTNER_ID, GrabAuthSdk.partnerAppId)
        intent.putExtra(KEY_PARTNER_SIGNATURE, GrabAuthSdk.partnerAppSignature)
        intent.putExtra(KEY_PERMISSIONS, permissionKeys)
        intent.putExtra(KEY_PARTNER_PUBLIC_KEY, pkBase64)
        return Validator.intentIsValid(context, intent)
    }

    private fun requestInstallGrabPax(activity: Activity) {
        Toast.makeText(
                activity.applicationContext,
                activity.getString(R.string.grab_sdk_warn_missing_grab_pax),
                Toast.LENGTH_SHORT
        ).show()

        // The market scheme fails when no store app handles it, so the web URL is tried. If that
        // also fails, the exception reaches login's catch.
        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("$PLAY_STORE_APP_URL?id=$GRAB_PAX_PACKAGE_ID")
                    )
            )
        } catch (anf: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("$PLAY_STORE_WEB_URL?id=$GRAB_PAX_PACKAGE_ID")
                    )
            )
        }
    }

    /**
     * On failure the previous keys, if any, stay in place, and false tells login to stop.
     */
    private fun generateKeyPair(): Boolean {
        val keyPair = CryptoUtils.generateKeyPair()
        // Generate the partner private key and public key
        if (keyPair == null || keyPair.private == null || keyPair.public == null) {
            authCallback?.onAuthFailure(AuthError.GENERATE_KEY_ERROR)
            return false
        } else {
            privateKey = keyPair.private
            publicKey = keyPair.public
        }
        return true
    }

    private fun handleErrorResponse(errorResponseJson: String) {
        val listType = object : TypeToken<List<ErrorResponse>>() {}.type
        val errorResponses = Gson().fromJson<List<ErrorResponse>>(errorResponseJson, listType)

        // Both a null and an empty list parse as malformed.
        if (!errorResponses.isNullOrEmpty()) {
            // Only the first error response in the list is handled.
            val (errorCode, _, httpStatusCode) = errorResponses.first()

            val finalError = when (httpStatusCode) {
                500 -> AuthError.INTERNAL_SERVER_ERROR
                503 -> AuthError.SERVICE_UNAVAILABLE
                401 -> when (errorCode) {
                    10001 -> AuthError.USER_TOKEN_INVALID
                    10002 -> AuthError.PARTNER_ID_INVALID
                    10003 -> AuthError.UNEXPECTED_SERVICE_USER_TOKEN
                    10004 -> AuthError.PARTNER_APP_UNAUTHORIZED
                    else -> AuthError.ERROR_UNKNOWN
                }
                400 -> when (errorCode) {
                    10007 -> AuthError.MISSING_MANDATORY_PERMISSION
                    10008 -> AuthError.LINK_EXISTED
                    10009 -> AuthError.LINK_NOT_EXIST
                    else -> AuthError.ERROR_UNKNOWN
                }
                // Status 0 counts as a network issue only with error code 1.
                0 -> if (errorCode == 1) {
                    AuthError.NETWORK_ISSUE
                } else {
                    AuthError.ERROR_UNKNOWN
                }
                else -> AuthError.ERROR_UNKNOWN
            }

            // The full parsed list is passed along, not just the first entry used for mapping.
            authCallback?.onAuthFailure(finalError, errorResponses)
        } else {
            authCallback?.onAuthFailure(AuthError.RECEIVE_MALFORMED_ERROR)
        }
    }

    private fun handleAuthResult(authResultJson: String) {
        val partnerAuthResult = Gson().fromJson(authResultJson, PartnerAuthResult::class.java)
        if (!hasValidAuthResult(partnerAuthResult))
            authCallback?.onAuthFailure(AuthError.RECEIVE_INVALID_AUTH_RESULT)
        else {
            val originalToken = getOriginalToken(partnerAuthResult)

            if (originalToken.isNullOrEmpty()) {
                authCallback?.onAuthFailure(AuthError.TOKEN_MALFORMED)
            } else {
                authCallback?.onAuthSuccess(originalToken)
            }
        }
    }

    private fun hasValidAuthResult(authResult: PartnerAuthResult): Boolean {
        // Positional: the same three components are read as token, confidentiality key and integrity
        // key in getOriginalToken, so PartnerAuthResult's property order matters to both.
        val (accessToken, encryptedConfidentialityKey, encryptedIntegrityKey) = authResult
        return !(accessToken.isNullOrEmpty() || encryptedConfidentialityKey.isNullOrEmpty() || encryptedIntegrityKey.isNullOrEmpty())
    }

    private fun getOriginalToken(authResult: PartnerAuthResult): String? {
        return try {
            val (tokenWithSignature, encryptedConfidentialityKey, encryptedIntegrityKey) = authResult

            // Both keys are decrypted with the private key from the most recent login.
            val confidentialityKey: SecretKey? = CryptoUtils.decryptSecretKey(encryptedConfidentialityKey, privateKey)
            val integrityKey = CryptoUtils.decryptSecretKey(encryptedIntegrityKey, privateKey)

            if (confidentialityKey == null || integrityKey == null) {
                authCallback?.onAuthFailure(AuthError.RECEIVE_INVALID_AUTH_RESULT)
            }

            CryptoUtils.decryptToken(
                    tokenWithSignature ?: throw NullPointerException(),
                    confidentialityKey ?: throw NullPointerException(),
                    integrityKey ?: throw NullPointerException()
            )
        } catch (e: Exception) {
            null
        }
    }
}
