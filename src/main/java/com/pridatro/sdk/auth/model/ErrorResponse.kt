/*
 * Models an error body that Gson reads from the JSON keys code and msg; httpStatus has no JSON
 * key.
 */
package com.pridatro.sdk.auth.model

import com.google.gson.annotations.SerializedName

const val UNKNOWN_ERROR = 0

data class ErrorResponse(
    @SerializedName("code") var code: Int = UNKNOWN_ERROR,

    @SerializedName("msg") var message: String = "",

    var httpStatus: Int = UNKNOWN_ERROR
)
