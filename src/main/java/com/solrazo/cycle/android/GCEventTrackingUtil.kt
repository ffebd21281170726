/*
 * Sends analytics events to Leanplum, one public method per user action. Each method starts from a
 * fresh map built by generateCommonParameters (timestamp, plus current location and country when
 * the map service has them). It adds a STATE_NAME for the screen and any action-specific fields,
 * then passes the event name and map to Leanplum.track. Event names such as DEFAULT, CONTINUE,
 * BACK and HELP_CENTRE are reused across screens, so STATE_NAME is what tells those events apart.
 * The object keeps no mutable state between calls.
 */
package com.solrazo.cycle.android

import android.text.TextUtils
import com.solrazo.cycle.android.libmap.GCBaseMapService
import com.leanplum.Leanplum
import java.util.HashMap

/**
 * Keys and event names are plain string literals sent as-is, so renaming any constant's value
 * changes what reports receive.
 */
object GCEventTrackingUtil {
    /**
     * STATE_ values are public so callers can pass them as the state argument of trackBack,
     * trackCancel, trackPaymentPlanContinue and trackPaymentDepositContinue.
     */
    const val STATE_SPLASH = "SPLASH"
    const val STATE_GRABPAY_PREBIND = "GRABPAY_PREBIND"

//    Home
    const val STATE_LANDING_PAGE = "LANDING_PAGE"
    const val STATE_HOMEPAGE = "HOMEPAGE"
    const val STATE_PROFILE = "PROFILE"
    const val STATE_SCAN_QR = "SCAN_QR"
    const val STATE_HELP_CENTRE = "HELP_CENTRE"

//    RiderFlow
    const val STATE_IN_RIDING = "IN_RIDING"
    const val STATE_UNLOCK_FAILED = "UNLOCK_FAILED"
    const val STATE_RETURN = "RETURN"
    const val STATE_RIDE_SUMMARY = "RIDE_SUMMARY"
    const val STATE_PLAN_PREPURCHASE = "PLAN_PREPURCHASE"
    const val STATE_PAYMENT_OPTIONS = "PAYMENT_OPTIONS"

//    Profile
    const val STATE_PROFILE_GRABPAY = "PROFILE_GRABPAY"
    const val STATE_USER_SETTINGS = "USER_SETTINGS"
    const val STATE_CHANGE_LOCATION = "CHANGE_LOCATION"
    const val STATE_ABOUT_US = "ABOUT_US"

    /**
     * Event names stay private; callers pick an event by calling the matching method, not by
     * passing a name.
     */
    private const val EVENT_DEFAULT = "DEFAULT"
    private const val EVENT_SIGN_IN = "SIGN_IN"
    private const val EVENT_INSTALL_GRAB = "INSTALL_GRAB"
    private const val EVENT_RECENTER = "RECENTER"

    private const val EVENT_CONTINUE = "CONTINUE"
    /**
     * Some event and state constants share a string, such as "PROFILE", "HELP_CENTRE" and
     * "USER_SETTINGS". One is sent as the event name and the other as the STATE_NAME value, so
     * they do not collide.
     */
    private const val EVENT_PROFILE = "PROFILE"
    private const val EVENT_HELP_CENTRE = "HELP_CENTRE"
    private const val EVENT_LAUNCHING_SOON = "LAUNCHING_SOON"
    private const val EVENT_SCAN = "SCAN"
    private const val EVENT_END_TRIP = "END_TRIP"

    private const val EVENT_MY_RIDES = "MY_RIDES"
    private const val EVENT_WALLET = "WALLET"
    private const val EVENT_MARKETPLACE = "MARKETPLACE"
    private const val EVENT_USER_GUIDE = "USER_GUIDE"
    private const val EVENT_USER_SETTINGS = "USER_SETTINGS"
    private const val EVENT_TERMS_N_C = "TERMS_N_C"

    private const val EVENT_BACK = "BACK"
    private const val EVENT_FAULTY_BIKE_PART = "FAULTY_BIKE_PART"
    private const val EVENT_CANT_END_TRIP = "CANT_END_TRIP"
    private const val EVENT_CANT_LOCK = "CANT_LOCK"
    private const val EVENT_ILLEGAL_PARK = "ILLEGAL_PARK"
    private const val EVENT_SEE_FAQ = "EVENT_SEE_FAQ"

    private const val EVENT_CHANGE_LOCATION = "CHANGE_LOCATION"
    private const val EVENT_ABOUT_US = "ABOUT_US"

    private const val EVENT_LOCATION = "LOCATION"
    private const val EVENT_DEEPLINK = "DEEPLINK"

    private const val EVENT_VIEW_DETAILS = "VIEW_DETAILS"
    private const val EVENT_RENEW_SUBS = "RENEW_SUBS"
    private const val EVENT_TOPUP_GP = "TOPUP_GP"
    private const val EVENT_DEPOSIT = "DEPOSIT"

    private const val EVENT_CANCEL = "CANCEL"
    private const val EVENT_EXPIRE_VIEW = "EXPIRE_VIEW"


    /**
     * Builds a new HashMap on every call, so each tracker method can add its own keys without
     * affecting any other event's map.
     */
    private fun generateCommonParameters(): MutableMap<String, Any?> {
        val params = HashMap<String, Any?>()

        // Milliseconds since the epoch, stored as a Long.
        params.put("TIMESTAMP", System.currentTimeMillis())
        // When no location is known, the CURRENT_LAT_LONG key is left out entirely rather than set
        // to null.
        if (GCBaseMapService.getMapService().getCurLocation() != null) {
            val currentLocation = GCBaseMapService.getMapService().getCurLocation()
            // The leading "" turns the Doubles into string concatenation. For example, latitude
            // 1.3521 and longitude 103.8198 become "1.3521,103.8198".
            params.put("CURRENT_LAT_LONG", "" + currentLocation.latitude + "," + currentLocation.longitude)
        }
        // TextUtils.isEmpty is true for both null and "", so either leaves CURRENT_COUNTRY out of
        // the map.
        if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())) {
            params.put("CURRENT_COUNTRY", GCBaseMapService.getMapService().getCountryCode())
        }
        return params
    }

    /**
     * Sign-in and install-Grab taps are both logged under the LANDING_PAGE state with only the
     * common fields.
     */
    fun trackSignIn() {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_LANDING_PAGE)
        Leanplum.track(EVENT_SIGN_IN, params)
    }

    fun trackInstallGrab() {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_LANDING_PAGE)
        Leanplum.track(EVENT_INSTALL_GRAB, params)
    }

    /**
     * Nullable arguments are put into the map even when null. HashMap accepts null values, so the
     * key is present with a null value instead of being skipped as the common fields are.
     */
    fun trackDefaultHomepage( isOnPlan : String?, trackerStatus : String?) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        params.put("IS_ON_PLAN",isOnPlan)
        params.put("TRACKER_STATUS",trackerStatus)
        Leanplum.track(EVENT_DEFAULT, params)
    }

    /**
     * These homepage taps differ only in event name; each carries the common fields plus
     * STATE_NAME HOMEPAGE.
     */
    fun trackProfile() {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        Leanplum.track(EVENT_PROFILE, params)
    }

    fun trackLaunchingSoon() {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        Leanplum.track(EVENT_LAUNCHING_SOON, params)
    }

    fun trackRecenter() {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        Leanplum.track(EVENT_RECENTER, params)
    }

    fun trackScan() {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        Leanplum.track(EVENT_SCAN, params)
    }
    fun trackHelpCentre( ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        Leanplum.track(EVENT_HELP_CENTRE, params)
    }

    /**
     * The CONTINUE event is also sent from SCAN_QR, RIDE_SUMMARY, PLAN_PREPURCHASE and
     * caller-chosen states. Here it carries TRACKER_STATUS under HOMEPAGE.
     */
    fun trackContinueHomepage( trackerStatus: String?  ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HOMEPAGE)
        params.put("TRACKER_STATUS",trackerStatus)
        Leanplum.track(EVENT_CONTINUE, params)
    }

    /**
     * The HELP_CENTRE event is sent from three states: HOMEPAGE, IN_RIDING and PROFILE. Only this
     * in-ride variant adds TRIP_TIME, which is boxed to an Integer when put into the map.
     */
    fun trackHelpCentreInRiding( tripTime : Int ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_IN_RIDING)
        params.put("TRIP_TIME",tripTime)
        Leanplum.track(EVENT_HELP_CENTRE, params)
    }

    /**
     * TRIP_TIME is passed through exactly as the caller gives it; no unit conversion happens here.
     */
    fun trackEndTrip( tripTime : Int ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_IN_RIDING)
        params.put("TRIP_TIME",tripTime)
        Leanplum.track(EVENT_END_TRIP, params)
    }

    /**
     * The DEFAULT event is shared by eight states, and each adds its own extra field. This one
     * adds BIKE_BRAND under IN_RIDING.
     */
    fun trackDefaultInRiding( bikeBrand: String? ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_IN_RIDING)
        params.put("BIKE_BRAND",bikeBrand)
        Leanplum.track(EVENT_DEFAULT, params)
    }

    /**
     * Profile menu taps all use STATE_NAME PROFILE and carry no extra fields.
     */
    fun trackWallet(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_WALLET, params)
    }

    fun trackMyRides(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_MY_RIDES, params)
    }

    fun trackMarketplace(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_MARKETPLACE, params)
    }

    fun trackUserGuide(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_USER_GUIDE, params)
    }

    fun trackHelpCentreProfile( ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_HELP_CENTRE, params)
    }

    fun trackUserSettings(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_USER_SETTINGS, params)
    }

    /**
     * Sends the same TERMS_N_C event as trackPaymentAgreement; only the STATE_NAME value (PROFILE
     * or PAYMENT_OPTIONS) separates them.
     */
    fun trackUserAgreement(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE)
        Leanplum.track(EVENT_TERMS_N_C, params)
    }


    /**
     * STATE_NAME comes from the caller unchecked, so a null state is stored as a null value.
     * trackUnlockBack and trackOrderDetailBack send the same BACK event with a fixed state
     * instead.
     */
    fun trackBack( state: String? ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", state)
        Leanplum.track(EVENT_BACK, params)
    }

    //Help Centre State Events

    fun trackFaultyBikePart(){
        // The help-centre choices each send their own event name with STATE_NAME HELP_CENTRE.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HELP_CENTRE)
        Leanplum.track(EVENT_FAULTY_BIKE_PART, params)
    }

    fun trackCantEndTrip( ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HELP_CENTRE)
        Leanplum.track(EVENT_CANT_END_TRIP, params)
    }

    fun trackCantLock( ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HELP_CENTRE)
        Leanplum.track(EVENT_CANT_LOCK, params)
    }

    fun trackIllegalPark(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HELP_CENTRE)
        Leanplum.track(EVENT_ILLEGAL_PARK, params)
    }

    fun trackSeeFaq(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_HELP_CENTRE)
        Leanplum.track(EVENT_SEE_FAQ, params)
    }

//    Scan QR State Events
    fun trackManualBikeId(){
        // The event name is an inline literal rather than a constant, as is "TRY_AGAIN" in
        // trackUnlockTryAgain.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_SCAN_QR)
        Leanplum.track("MANUAL_BIKEID", params)
    }

    fun trackUnlockContinue(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_SCAN_QR)
        // Kept apart from the other CONTINUE events by STATE_NAME SCAN_QR alone.
        Leanplum.track(EVENT_CONTINUE, params)
    }

//    Unlock failed State Events

    fun trackUnlockDefault( bikeBrand: String? ) {
        // Same shape as trackDefaultInRiding, but under the UNLOCK_FAILED state.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_UNLOCK_FAILED)
        params.put("BIKE_BRAND",bikeBrand)
        Leanplum.track(EVENT_DEFAULT, params)
    }

    fun trackUnlockBack( ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_UNLOCK_FAILED)
        Leanplum.track(EVENT_BACK, params)
    }

    fun trackUnlockTryAgain(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_UNLOCK_FAILED)
        Leanplum.track("TRY_AGAIN", params)
    }

//    Return State Events

    fun trackLockedDefault( bikeBrand: String? ) {
        // DEFAULT event for the RETURN state, carrying BIKE_BRAND.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_RETURN)
        params.put("BIKE_BRAND",bikeBrand)
        Leanplum.track(EVENT_DEFAULT, params)
    }

//    Ride Summary State Events

    fun trackOrderDetailDefault( bikeBrand: String?) {
        // DEFAULT event for the RIDE_SUMMARY state, carrying BIKE_BRAND.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_RIDE_SUMMARY)
        params.put("BIKE_BRAND", bikeBrand)
        Leanplum.track(EVENT_DEFAULT, params)
    }

    fun trackOrderDetailBack(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_RIDE_SUMMARY)
        Leanplum.track(EVENT_BACK, params)
    }

    fun trackOrderDetailContinue(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_RIDE_SUMMARY)
        Leanplum.track(EVENT_CONTINUE, params)
    }

//    Payment Option State
    fun trackPaymentDefault(  isOnPlan : String?) {
        // DEFAULT event for PAYMENT_OPTIONS, carrying IS_ON_PLAN rather than BIKE_BRAND.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PAYMENT_OPTIONS)
        params.put("IS_ON_PLAN", isOnPlan)
        Leanplum.track(EVENT_DEFAULT, params)
    }

    fun trackPaymentAgreement(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PAYMENT_OPTIONS)
        Leanplum.track(EVENT_TERMS_N_C, params)
    }

    /**
     * The state is chosen by the caller. By contrast, trackPayPlanContinue sends the same
     * IS_ON_PLAN and PLAN_TYPE keys but always under PLAN_PREPURCHASE and with payment fields
     * added.
     */
    fun trackPaymentPlanContinue( stateName: String?, isOnPlan : String?, planType : String?) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", stateName)
        params.put("IS_ON_PLAN", isOnPlan)
        params.put("PLAN_TYPE", planType)
        Leanplum.track(EVENT_CONTINUE, params)
    }

    /**
     * Same as trackPaymentPlanContinue without IS_ON_PLAN, so the two are told apart only by which
     * keys are present.
     */
    fun trackPaymentDepositContinue( stateName: String? ,planType : String?) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", stateName)
        params.put("PLAN_TYPE", planType)
        Leanplum.track(EVENT_CONTINUE, params)
    }

//    Prepurchase / Plan / balance state
    fun trackPayBind(planType: String?){
        // Sends the generic CONTINUE event. Within PLAN_PREPURCHASE it is distinguished from the
        // other continue methods only by carrying PLAN_TYPE alone.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PLAN_PREPURCHASE)
        params.put("PLAN_TYPE", planType )
        Leanplum.track(EVENT_CONTINUE, params)
    }

    fun trackPayDefault(  isOnPlan : String?) {
        // DEFAULT event for PLAN_PREPURCHASE, carrying IS_ON_PLAN.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PLAN_PREPURCHASE)
        params.put("IS_ON_PLAN", isOnPlan)
        Leanplum.track(EVENT_DEFAULT, params)
    }

    /**
     * The order id is stored under the key "ORDER". The argument order differs from the order in
     * which keys are put, which does not matter for a HashMap.
     */
    fun trackPayOrderContinue( orderId: String?, paymentType : String?, isBalanceSufficient : String?) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PLAN_PREPURCHASE)
        params.put("PAYMENT_TYPE", paymentType)
        params.put("IS_BALANCE_SUFFICIENT", isBalanceSufficient)
        params.put("ORDER", orderId)
        Leanplum.track(EVENT_CONTINUE, params)
    }

    /**
     * The widest CONTINUE payload: plan status, plan type, payment type and balance sufficiency,
     * all as nullable strings.
     */
    fun trackPayPlanContinue(  isOnPlan : String?, planType : String?,paymentType : String?, isBalanceSufficient : String?) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PLAN_PREPURCHASE)
        params.put("IS_ON_PLAN", isOnPlan)
        params.put("PLAN_TYPE", planType)
        params.put("PAYMENT_TYPE", paymentType)
        params.put("IS_BALANCE_SUFFICIENT" , isBalanceSufficient)
        Leanplum.track(EVENT_CONTINUE, params)
    }

    /**
     * Same as trackPayPlanContinue without IS_ON_PLAN.
     */
    fun trackPayDepositContinue(planType : String?,paymentType : String?, isBalanceSufficient : String?) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PLAN_PREPURCHASE)
        params.put("PLAN_TYPE", planType)
        params.put("PAYMENT_TYPE", paymentType)
        params.put("IS_BALANCE_SUFFICIENT" , isBalanceSufficient)
        Leanplum.track(EVENT_CONTINUE, params)
    }

//    CHANGE_LOCATION
    fun trackLocation( location: String?) {
        // LOCATION is the caller-supplied value. It sits alongside, and is separate from, the
        // CURRENT_LAT_LONG read from the map service.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_CHANGE_LOCATION)
        params.put("LOCATION", location)
        Leanplum.track(EVENT_LOCATION, params)
    }

//    ABOUT_US

    fun trackDeepLink( channel: String?) {
        // Logs the chosen channel on the ABOUT_US screen under the DEEPLINK event.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_ABOUT_US)
        params.put("CHANNEL", channel)
        Leanplum.track(EVENT_DEEPLINK, params)
    }

//    User Settings

    fun trackChangeLocation(){
        // Sends the CHANGE_LOCATION event from USER_SETTINGS. STATE_CHANGE_LOCATION, with the same
        // string, is instead the state used by trackLocation.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_USER_SETTINGS)
        Leanplum.track(EVENT_CHANGE_LOCATION, params)
    }

    fun trackAboutUs(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_USER_SETTINGS)
        Leanplum.track(EVENT_ABOUT_US, params)
    }

//    Profile Grab pay
    fun trackWalletDefault(  isOnPlan : String? ) {
        // DEFAULT event for PROFILE_GRABPAY, carrying IS_ON_PLAN.
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE_GRABPAY)
        params.put("IS_ON_PLAN", isOnPlan)
        Leanplum.track(EVENT_DEFAULT, params)
    }
    /**
     * Wallet-screen taps that carry only the common fields and STATE_NAME PROFILE_GRABPAY.
     */
    fun trackWalletDetails(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE_GRABPAY)
        Leanplum.track(EVENT_VIEW_DETAILS, params)
    }

    fun trackRenewSubs(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE_GRABPAY)
        Leanplum.track(EVENT_RENEW_SUBS, params)
    }

    /**
     * BALANCE is passed as a caller-formatted string, not a number, so no parsing or rounding
     * happens here.
     */
    fun trackTopupGp( balance: String?, isOnPlan: String?){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE_GRABPAY)
        params.put("BALANCE", balance)
        params.put("IS_ON_PLAN", isOnPlan)
        Leanplum.track(EVENT_TOPUP_GP, params)
    }

    /**
     * DEPOSIT tap on the wallet screen with no extra fields.
     */
    fun trackDeposit(){
        val params = generateCommonParameters()
        params.put("STATE_NAME", STATE_PROFILE_GRABPAY)
        Leanplum.track(EVENT_DEPOSIT, params)
    }

    /**
     * Like trackBack, the state is whatever the caller passes, including null.
     */
    fun trackCancel( state: String? ) {
        val params = generateCommonParameters()
        params.put("STATE_NAME", state)
        Leanplum.track(EVENT_CANCEL, params)
    }

    /**
     * Sends DAYS and the common fields but no STATE_NAME, so this event cannot be filtered by
     * screen.
     */
    fun trackViewExpired(days : String?){
        val params = generateCommonParameters()
        params.put("DAYS" , days)
        Leanplum.track(EVENT_EXPIRE_VIEW, params)
    }



}
