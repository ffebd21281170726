/*
 * Defines message texts for SDK misuse and an unchecked exception that carries them, optionally
 * wrapping a cause.
 */
package com.pridatro.sdk.auth.model

internal const val ERROR_SDK_NOT_INITIALIZED: String = "SDK must be initialized before calling other methods."
internal const val ERROR_CONTEXT_IS_NULL: String = "Application context cannot be null."
/**
 * Has one %s slot for the argument's name, to be filled with String.format.
 */
internal const val ERROR_ARG_IS_NULL_OR_EMPTY: String = "The %s cannot be null or empty."
internal const val ERROR_INVALID_KEY_PAIR: String = "The key pair is invalid."
internal const val ERROR_MISSING_APP_ID: String = "Partner application Id must be defined in AndroidManifest."

class GrabSdkError(message: String? = "",
                   cause: Throwable? = null): RuntimeException(message, cause) {

    /**
     * Gives only the message, or empty text when it is null, without the class name.
     */
    override fun toString(): String {
        return message?: ""
    }
}
