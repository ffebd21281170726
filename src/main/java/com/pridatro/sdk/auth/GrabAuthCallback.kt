package com.pridatro.sdk.auth

import com.pridatro.sdk.auth.model.AuthError
import com.pridatro.sdk.auth.model.ErrorResponse

/**
 * onEnd follows every onAuthComplete call, even one with an unrelated request code. So it may come
 * after onCancel, a failure, a success, or no other callback.
 */
interface GrabAuthCallback {
    /**
     * Perform any necessary actions upon successful log-in.
     *
     * @param accessToken the OAuth token code which is used to verify the access of the user to this service.
     */
    fun onAuthSuccess(accessToken: String?)


    /**
     * Perform any necessary actions upon failed log-in.
     *
     * @param error the preformatted error message.
     * @param originalErrors A set of standard errors which can be returned from grab pax.
     * Refer [com.pridatro.sdk.auth.model.ErrorResponse] for more details.
     */
    fun onAuthFailure(error: AuthError?, originalErrors: List<ErrorResponse>? = null)

    /**
     * Perform any necessary actions after the process is canceled by user.
     */
    fun onCancel()

    /**
     * Perform any necessary actions after the process is ended.
     */
    fun onEnd()
}
