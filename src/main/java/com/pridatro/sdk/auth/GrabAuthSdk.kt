/*
 * Holds SDK-wide state in a companion object: initialize stores the application context, reads the
 * partner ID and signature, validates them, and then marks the SDK as initialized. GrabAuthManager
 * reads these fields when logging in, so initialize runs first.
 */
package com.pridatro.sdk.auth

import android.content.Context
import com.pridatro.sdk.auth.model.ERROR_CONTEXT_IS_NULL
import com.pridatro.sdk.auth.model.ERROR_MISSING_APP_ID
import com.pridatro.sdk.auth.model.GrabSdkError

class GrabAuthSdk {

    companion object {
        @JvmStatic
        fun initialize(context: Context?) {
            // Later calls are ignored, even with a different context.
            if (isSdkInitialized) {
                return
            }

            // A null context throws here and leaves isSdkInitialized false, so a later call can
            // retry.
            applicationContext = context?.applicationContext ?: throw GrabSdkError(
                    ERROR_CONTEXT_IS_NULL
            )

            // These are assigned before validation. If validation throws, they keep these values
            // while the flag stays unset.
            partnerAppId = Utility.getPartnerAppId(context)
            partnerAppSignature = Utility.getPartnerAppSignature(context)

            Validator.applicationContextNotNull()

            Validator.notNullOrEmpty(partnerAppId, "Partner ID",
                    ERROR_MISSING_APP_ID)
            Validator.notNullOrEmpty(partnerAppSignature, "Partner Signature")

            // This is set last, so only a fully validated run makes later calls skip.
            isSdkInitialized = true
        }

        /**
         * @return the signature
         */
        @JvmStatic
        fun getDebugKeyHash(context: Context?): String {

            // A release build, a null context or a null signature all yield the fallback message.
            return if (context != null && Utility.isDebugBuild(context)) {
                Utility.getPartnerAppSignature(context) ?: "Cannot retrieve the key hash."
            } else {
                "Cannot retrieve the key hash."
            }
        }

        internal var applicationContext: Context? = null

        internal var partnerAppId: String? = ""

        internal var partnerAppSignature: String? = ""

        internal var isSdkInitialized: Boolean = false
        /**
         * This is the base for GRAB_AUTH_REQUEST_CODE. Changing it after that constant is first
         * read has no effect.
         */
        internal var requestCodeOffset: Int = 45887
    }
}
