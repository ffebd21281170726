/*
 * Guard checks run before SDK work. The first two read GrabAuthSdk's shared state and throw
 * GrabSdkError when it is not ready. notNullOrEmpty throws for a null or empty argument.
 * intentIsValid passes an intent through only if some activity can handle it.
 */
package com.pridatro.sdk.auth

import android.content.Context
import android.content.Intent
import com.pridatro.sdk.auth.model.ERROR_ARG_IS_NULL_OR_EMPTY
import com.pridatro.sdk.auth.model.ERROR_CONTEXT_IS_NULL
import com.pridatro.sdk.auth.model.ERROR_SDK_NOT_INITIALIZED
import com.pridatro.sdk.auth.model.GrabSdkError

object Validator {

  fun applicationContextNotNull() {
    if (GrabAuthSdk.applicationContext == null) {
      throw GrabSdkError(ERROR_CONTEXT_IS_NULL)
    }
  }

  fun sdkInitialized() {
    if (!GrabAuthSdk.isSdkInitialized) {
      throw GrabSdkError(ERROR_SDK_NOT_INITIALIZED)
    }
  }

  fun intentIsValid(context: Context, intent: Intent?): Intent? {
    if (intent == null) {
      return null
    }
    val pm = context.packageManager
    // With flags 0, matching is not limited to activities in the default category.
    return if (pm.resolveActivity(intent, 0) != null) {
      intent
    } else {
      null
    }
  }

  /**
   * When customError is given, it replaces the default message built by putting name into
   * ERROR_ARG_IS_NULL_OR_EMPTY.
   */
  fun notNullOrEmpty(target: String?, name: String, customError: String? = null) {
    if (target == null || target.isEmpty()) {
      val msg = customError ?: String.format(ERROR_ARG_IS_NULL_OR_EMPTY, name)
      throw GrabSdkError(msg)
    }
  }

}
