/*
 * Enumerates requestable user data; each constant overrides key to give its lowercase wire name,
 * such as phone_no for PhoneNumber.
 */
package com.pridatro.sdk.auth.model

enum class Permission {
    Email {
        override val key: String
            get() {
                return "email"
            }
    },

    Name {
        override val key: String
            get() {
                return "name"
            }
    },

    PhoneNumber {
        override val key: String
            get() {
                return "phone_no"
            }
    };

    abstract val key: String

}
