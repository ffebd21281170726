/*
 * Reads facts about the host app from the Android PackageManager. It can produce a Base64 SHA
 * digest of the app's first signing certificate, read its app id from manifest meta-data, check
 * through reflection whether its generated BuildConfig reports a debug build, and check whether
 * the GRAB_PAX_PACKAGE_ID app is installed at or above PAX_MIN_VERSION. The methods share no state
 * and can be called in any order. A missing package or missing data gives null or false instead of
 * a result.
 */
package com.pridatro.sdk.auth

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PackageManager.GET_SIGNATURES
import android.content.pm.PackageManager.NameNotFoundException
import android.util.Base64
import com.pridatro.sdk.auth.model.Version
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Utility {

  /**
   * Hashes only the first entry of the signing-certificate array. It returns null when there is no
   * PackageManager, when the package is not found, when there are no signatures, or when the
   * digest algorithm is unavailable.
   */
  fun getPartnerAppSignature(context: Context): String? {

    val packageManager = context.packageManager ?: return null

    val packageName = context.packageName

    val packageInfo = try {
      packageManager.getPackageInfo(packageName, GET_SIGNATURES)
    } catch (e: NameNotFoundException) {
      return null
    }

    val signatures = packageInfo.signatures
    if (signatures.isNullOrEmpty()) {
      return null
    }

    val messageDigest = try {
      MessageDigest.getInstance("SHA")
    } catch (e: NoSuchAlgorithmException) {
      return null
    }

    messageDigest.update(packageInfo.signatures[0].toByteArray())
    // Base64.DEFAULT ends its output with a line break, so trim leaves a single-line value.
    return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).trim()
  }

  fun isDebugBuild(context: Context): Boolean {
    try {
      val packageName  = context.packageName

      // Loads the host app's generated BuildConfig class by name. Any failure, such as a missing
      // class or field or a non-Boolean value, is printed and treated as not debug.
      val buildConfig = Class.forName("$packageName.BuildConfig")
      return buildConfig.getField("DEBUG").get(null) as Boolean

    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }
  }

  fun getPartnerAppId(context: Context): String? {
    return try {
      val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
      if (ai.metaData != null) {
        // Gives null when the key is absent from the meta-data bundle.
        ai.metaData.get(PARTNER_APP_ID_ATTRIBUTE) as String?
      } else {
        null
      }
    } catch (e: NameNotFoundException) {
      null
    }

  }

  fun checkPaxVersion(context: Context) {
  }

  fun hasGrabPaxInstalled(context: Context): Boolean {
    return try {
      val minimumVersion = Version(PAX_MIN_VERSION)
      // getPackageInfo throws NameNotFoundException when the package is absent, and the catch
      // below turns that into false.
      val runningVersion = Version(context.packageManager.getPackageInfo(GRAB_PAX_PACKAGE_ID, PackageManager.GET_ACTIVITIES).versionName)
      // The minimum version itself is supported, so 4.46.2 counts as installed.
      runningVersion >= minimumVersion
    } catch (e: NameNotFoundException) {
      // G-pax is not installed
      false
    }

  }
}
