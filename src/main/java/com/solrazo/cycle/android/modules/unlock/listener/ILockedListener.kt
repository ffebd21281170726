/*
 * Reports to a caller whether a manual lock request succeeded.
 */
package com.solrazo.cycle.android.modules.unlock.listener

interface ILockedListener {

    fun onLockedListener(successful: Boolean)
}
