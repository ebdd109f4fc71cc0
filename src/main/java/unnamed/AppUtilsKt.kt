/*
 * Collects app-wide helpers for device identity, network and server-time checks, key schedule
 * status and ordering, date formatting, navigation, drawable tinting and analytics. Server time
 * passes through shared preferences: syncServerTime stores a "UTCTime" value, getUtcTimeMillis
 * reads it while the network is up, and getKeyStatus compares that time with schedule times read
 * by parseDateMillis. sortSchedules and hasGracePeriodOverlap build on getKeyStatus, so schedule
 * start and end strings must match the "EEE dd MMM yyyy, hh:mm a" pattern. formatUtcDate turns API
 * timestamps into display strings and is reused by normalizeDates and formatDateRange.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sg.qi.slick.page.launch.LaunchActivity
import sg.qi.slick.page.main.MainActivity
import sg.qi.slick.R

/**
 * RxJava's single scheduler runs all work submitted to it in order on one shared thread.
 */
val singleScheduler: Scheduler = Schedulers.single()

/**
 * Maps with non-string keys are written as arrays of key/value pairs, and dates use millisecond
 * precision with a numeric zone offset.
 */
val gson: Gson = GsonBuilder().enableComplexMapKeySerialization()
    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()

fun AppCompatActivity.setUpActionBar(
    toolbarId: Int,
    action: (ActionBar) -> Unit
) {
    setSupportActionBar(findViewById(toolbarId))
    val actionBar: ActionBar? = supportActionBar
    // The callback is skipped when no toolbar was installed as the support action bar.
    if (actionBar != null) {
        action(actionBar)
    }
}

fun isNetworkAvailable(context: Context?): Boolean {
    if (context != null) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A null context or no active network both give false; connecting counts as available.
        return activeNetworkInfo?.isConnectedOrConnecting == true
    }
    return false
}

@SuppressLint("HardwareIds")
fun getDeviceId(context: Context): UUID {

    // The key includes the runtime class of the context, so an Activity and the Application store
    // separate ids.
    val UUID_KEY: String = context.javaClass.getName() + ".device_id"

    var uuidStr = PreferenceManager.getDefaultSharedPreferences(context).getString(UUID_KEY, "")

    // The id is computed once per key, then read back from preferences on later calls.
    if (uuidStr?.isEmpty() == true) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)


        // ANDROID_ID matching this fixed value is not used; a telephony id is tried instead.
        if ("9774d56d682e549c".equals(androidId, ignoreCase = true)) {
            try {
                val deviceId: String
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    deviceId = telephonyManager.imei
                } else {
                    deviceId = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                }
                // Name-based UUIDs make the same device id map to the same UUID; an empty device
                // id falls back to a random one.
                uuidStr =
                    if (deviceId.isNotEmpty()) {
                        UUID.nameUUIDFromBytes(deviceId.toByteArray(Charsets.UTF_8)).toString()
                    } else {
                        UUID.randomUUID().toString()
                    }
            } catch (e: UnsupportedEncodingException) {
                Logger.reportThrowable(e)
                uuidStr = UUID.randomUUID().toString()
            } catch (e: SecurityException) {
                Logger.reportThrowable(e)
                uuidStr = UUID.randomUUID().toString()
            }

        } else {
            uuidStr = UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8)).toString()
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(UUID_KEY, uuidStr).apply()
    }

    return UUID.fromString(uuidStr)
}



fun Fragment.closeKeyboard() {
    try {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val view_with_token : View? = activity?.currentFocus
        val token: IBinder? = view_with_token?.windowToken
        // The keyboard is hidden only when the focused view is an EditText with a window token; a
        // detached fragment leaves activity null and nothing happens.
        if (view_with_token != null && inputManager != null && token != null && view_with_token is EditText) {
            inputManager.hideSoftInputFromWindow(token, 0)
        }
    } catch (e: java.lang.IllegalStateException) {
        Logger.reportThrowable(e)
    } catch (e: WindowManager.BadTokenException) {
        Logger.reportThrowable(e)
    }
}


fun isValidEmail(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}





/**
 * Passing a bundle copies its extras onto the intent; the calling activity is always finished
 * after the start.
 */
fun startMainActivity(activity: FragmentActivity, bundle: Bundle? = null) {
    val myIntent = Intent(activity, MainActivity::class.java)
    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (bundle != null) {
        myIntent.putExtras(bundle)
    }
    activity.startActivity(myIntent)
    activity.finish()
}

/**
 * Returns true if the text parses as either a JSON object or a JSON array, trying the object
 * first.
 */
fun isValidJson(json: String?): Boolean {
    try {
        JSONObject(json)
    } catch (e: JSONException) {
        try {
            JSONArray(json)
        } catch (ex: JSONException) {
            return false
        }

    }

    return true
}

fun startLaunchActivity(activity: FragmentActivity, flag: Int = 0) {
    val myIntent = Intent(activity, LaunchActivity::class.java)
    // A nonzero flag replaces the default CLEAR_TOP and CLEAR_TASK flags instead of adding to
    // them.
    if (flag != 0) {
        myIntent.addFlags(flag)
    } else {
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    activity.startActivity(myIntent)
    activity.finish()

}

/**
 * Drops everything from the last dot, so "…T10:15:00.123Z" becomes "…T10:15:00", read as UTC and
 * formatted by dateFormat in its own zone; any parse failure returns "-".
 */
fun formatUtcDate(dateString: String, dateFormat: SimpleDateFormat): String {
    return try {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val utcDate = input.parse(dateString.trim().substringBeforeLast("."))
        dateFormat.format(utcDate)
    } catch (e: ParseException) {
        "-"
    }
}

/**
 * Parses with the caller's format and writes UTC with a literal Z suffix, for example
 * "…T10:15:00.000Z"; parse failure returns "-".
 */
fun toUtcString( dateString: String, dateFormat: SimpleDateFormat): String {
    return try {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" , Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        input.format(dateFormat.parse(dateString.trim()))

    } catch (e: ParseException) {
        "-"
    }
}

/**
 * Each null argument is skipped, while SlickManager.stop() runs on every call, last.
 */
fun closeAll(
    userRepository: UserProfileRepository?,
    vehicleRepository: VehicleRepository?,
    driverRepository: DriverRepository?,
    localDataStore: LocalDataStore?,
    tripHistoryRepository: TripHistoryRepository?,
    pushSessionManager: PushSessionManager?
) {
    pushSessionManager?.unregisterDevice()
    userRepository?.logout()
    driverRepository?.clearCache()
    vehicleRepository?.clearCache()
    localDataStore?.clearAll()
    tripHistoryRepository?.clearTripHistory()
    SlickManager.stop()
}

fun drawableToBitmap(context: Context, drawableResource: Int): Bitmap {
    val drawable = getDrawableCompat( context, drawableResource )
    // Drawables without an intrinsic size report -1, so a 1x1 bitmap is used instead of an invalid
    // size.
    val width = if ( drawable.intrinsicWidth > 0 ) drawable.intrinsicWidth else 1
    val height = if ( drawable.intrinsicHeight > 0 ) drawable.intrinsicHeight else 1
    val bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 )
    val canvas = Canvas( bitmap )
    drawable.setBounds( 0, 0, canvas.width, canvas.height )
    drawable.draw( canvas )

    return bitmap
}

fun getCompanyId( context: Context, isUserLink :Boolean ) : String{
    // true selects the dev company id string, false the prod one.
    return if(isUserLink) context.getString(R.string.company_id_for_dev) else context.getString(R.string.company_id_for_prod)
}

fun logScreenView(activity: Activity, screen : String) {
    FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen, null /* class override */)
}

fun logEvent(context: Context, event : String) {
    // Events are sent with an empty parameter bundle.
    FirebaseAnalytics.getInstance(context).logEvent(event,Bundle())
}

fun getUtcTimeMillis(context: Context): Long {
    // Offline, or before any sync has been stored, the device clock is used instead of the saved
    // server time.
    val currentTime = if (isNetworkAvailable(context)) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .getLong("UTCTime", System.currentTimeMillis() )
    } else {
        System.currentTimeMillis()
    }
    // Formatting and parsing with the same minute-level pattern in UTC drops seconds and
    // milliseconds: 10:15:42.500 becomes 10:15:00.000.
    val utcTime = SimpleDateFormat("EEE dd MMM yyyy, hh:mm a", Locale.getDefault())
            .apply{
                timeZone = TimeZone.getTimeZone("UTC")
            }
            .parse(SimpleDateFormat("EEE dd MMM yyyy, hh:mm a", Locale.getDefault())
                .apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                .format(Date(currentTime)))

    return utcTime.time
}

fun getKeyStatus(context: Context, keySchedule: KeySchedule): KeyStatus {
    val startTime = parseDateMillis(keySchedule.startTime)
    val endTime = parseDateMillis(keySchedule.endTime)
    val currentTime = getUtcTimeMillis(context)

    // With end at 10:00, a current time of 10:20 is GRACE_PERIOD and 10:31 is EXPIRED, since the
    // grace window is 30 × 60 × 1000 = 1,800,000 ms.
    return when {
        currentTime < startTime -> KeyStatus.INACTIVE
        startTime <= currentTime && endTime > currentTime -> KeyStatus.ACTIVE
        startTime <= currentTime && endTime + 30.times(60).times(1000) > currentTime -> KeyStatus.GRACE_PERIOD
        else -> KeyStatus.EXPIRED
    }
}

fun parseDateMillis(dateString: String): Long {
    val dateFormat = SimpleDateFormat("EEE dd MMM yyyy, hh:mm a", Locale.getDefault())
    val timeZone = TimeZone.getTimeZone("UTC")

    // The first parse uses the default zone because the UTC zone is set only afterwards; the
    // result is then formatted and reparsed in UTC.
    return dateFormat.parse( dateString.trim() ).let {
            dateFormat.timeZone = timeZone
            dateFormat.parse( dateFormat.format(it) )
        }.time
}

fun syncServerTime(context: Context?, callback: (() -> Unit)?) {
    if (isNetworkAvailable(context)) {
        // The listener stays registered, so every change to the offset rewrites "UTCTime" and
        // invokes the callback again.
        FirebaseDatabase.getInstance().getReference( ".info/serverTimeOffset" ).addValueEventListener(
            object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing offset counts as zero, so the stored value equals the device
                    // clock.
                    val offset = snapshot.getValue(Double::class.java) ?: 0.0
                    val serverTime = System.currentTimeMillis() + offset.toLong()
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
                        "UTCTime",
                        serverTime
                    ).apply()

                    callback?.invoke()
                }

                // On cancellation, and on the offline branch below, the device clock is stored and
                // the callback still runs, so callers always get at least one callback.
                override fun onCancelled(error: DatabaseError) {
                    PreferenceManager.getDefaultSharedPreferences( context ).edit()
                        .putLong("UTCTime", System.currentTimeMillis()).apply()
                    DebugLog.logFailure()

                    callback?.invoke()
                }
            }
        )
    } else {
        PreferenceManager.getDefaultSharedPreferences( context ).edit().putLong( "UTCTime", System.currentTimeMillis() ).apply()
        callback?.invoke()
    }
}



fun sortSchedules(context: Context, schedules: ArrayList<KeySchedule>?, accessibleDistance: Boolean ): ArrayList<KeySchedule>? {
    val expiredSchedules = ArrayList<KeySchedule>()
    // Statuses are written onto each schedule; a grace-period key outside accessible distance is
    // downgraded to EXPIRED.
    schedules?.forEach { keySchedule ->
        val status = getKeyStatus(context, keySchedule)
        keySchedule.status = status
        if ( status == KeyStatus.GRACE_PERIOD && !accessibleDistance ) {
            keySchedule.status = KeyStatus.EXPIRED
        }

        if (keySchedule.status == KeyStatus.EXPIRED ) {
            expiredSchedules.add(keySchedule)
        }
    }

    // Expired entries are removed from the caller's list itself, not from a copy.
    schedules?.apply {
        removeAll { it.status == KeyStatus.EXPIRED }
    }

    // Sorting by end time first and then by status relies on stable sorting, so entries end up
    // grouped by the enum order of status, earliest end first within each group.
    val sortedSchedules = schedules
        ?.sortedWith(compareBy {
            Converters.getDateFormat().parse( it.endTime.trim() )
        })
        ?.sortedWith( compareBy { it.status } )?.let {
            ArrayList(it)
        }

    // Expired schedules are appended after the rest, most recently ended first; a null input list
    // returns null and the expired list is dropped.
    val sortedExpiredSchedules = expiredSchedules
        .sortedWith(compareByDescending {
            Converters.getDateFormat().parse( it.endTime.trim() )
        }).let {
            ArrayList(it)
        }

    sortedSchedules?.addAll(sortedExpiredSchedules)

    return sortedSchedules
}

fun normalizeDates(schedules: ArrayList<KeySchedule>?): ArrayList<KeySchedule>? {
    // Rewrites both times in place; a value that fails to parse becomes "-".
    schedules?.forEach {
        it.startTime = formatUtcDate(it.startTime, Converters.getDateFormat())
        it.endTime = formatUtcDate(it.endTime, Converters.getDateFormat())
    }

    return schedules
}

fun hasGracePeriodOverlap(context: Context, keySchedule: KeySchedule, schedules: ArrayList<KeySchedule>?, isOkToAccess: Boolean): Boolean {
    // Null or empty input gives size -1 and an empty range; index 0 is never checked.
    val size = (schedules?.size ?: 0) - 1

    for (i in 1..size) {
        // The first later schedule found in its grace period decides the result, and only when
        // isOkToAccess is true.
        if (getKeyStatus( context, schedules!![i] ) == KeyStatus.GRACE_PERIOD && isOkToAccess){
            val startTime = parseDateMillis(keySchedule.startTime)
            val graceEnd = parseDateMillis(schedules[i].endTime)
            val currentTime = getUtcTimeMillis(context)

            // True when that schedule's end time has passed and keySchedule has not started yet.
            return graceEnd <= currentTime && startTime > currentTime
        }
    }

    return false
}

fun getDrawableCompat(context: Context, drawableResource: Int): Drawable {
    // API 23 and up use the themed call, API 20 and below the unthemed one, and API 21 and 22 go
    // through ResourcesCompat.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        context.resources.getDrawable(drawableResource, context.theme)
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){
        context.resources.getDrawable(drawableResource)
    } else {
        ResourcesCompat.getDrawable(context.resources, drawableResource, context.theme) as Drawable
    }
}

fun readStream(input: InputStream): String {
    // Reads the whole stream as UTF-8 text and closes it when done.
    input.bufferedReader(Charsets.UTF_8).use { reader ->
        return reader.readText()
    }
}

fun tintImageView(context: Context, view: AppCompatImageView, tintColor: Int) {

    // Wrapping lets the tint apply on older platform versions; tintColor is a color resource id,
    // not a color value.
    val wrapDrawable = DrawableCompat.wrap(view.drawable)

    DrawableCompat.setTint( wrapDrawable, ContextCompat.getColor(context, tintColor) )
    view.setImageDrawable(wrapDrawable)
}

fun getTintedDrawable(context: Context, drawable: Int, tintColor: Int): Drawable? {
    // Returns null when the resource gives no drawable; otherwise a wrapped copy tinted with the
    // color resource.
    val d = ContextCompat.getDrawable(context, drawable)?.let { DrawableCompat.wrap(it) }
    d?.also {
        DrawableCompat.setTint( it, ContextCompat.getColor(context, tintColor) )
    }

    return d
}

/*
 * This formatter will return the date value from API as DD MMM YYYY, 03:59 PM
 */
fun formatDateRange(
    startTime: String?,
    endTime: String?
): String {

    // DB Format YYYY-MM-DDTHH24:MI:SS
    val dateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    // UI Display Format
    val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    val displayTimeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
    // Only the parser reads in UTC; displayDateFormat and displayTimeFormat format in the default zone.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")

    // Nulls left here are replaced by "NA" before output, except times whose parse yields null.
    var dateStart: String? = null
    var timeStart: String? = null
    var dateEnd: String? = null
    var timeEnd: String? = null

    when {
        startTime == null -> {
            timeStart = "NA"
            // Without a start time the end date is shown in its place
            if (endTime != null) {
                // A ParseException from this parser is not caught here, unlike formatUtcDate,
                // which returns "-".
                val end = dateFormat.parse(endTime)

                timeEnd = end?.let {
                    displayTimeFormat.format(it)
                }

                // dateStart and dateEnd both come from endTime here, so the result uses the
                // single-line form, such as "date, NA - 03:59 PM".
                dateStart = formatUtcDate(endTime, displayDateFormat)
            } else {
                timeEnd = "NA"
            }
        }
        else -> {
            val start = dateFormat.parse(startTime)

            timeStart = start?.let {
                displayTimeFormat.format(it)
            }

            dateStart = formatUtcDate(startTime, displayDateFormat)
            // This placeholder is kept only when endTime is null; otherwise the end branch below
            // overwrites it.
            timeEnd = "NA"
        }
    }

    // When both times are null, the result is "NA, NA - NA".
    if (dateStart == null) {
        dateStart = "NA"
    }

    when {
        endTime == null -> dateEnd = "NA"
        else -> {
            val end = dateFormat.parse(endTime)

            timeEnd = end?.let {
                displayTimeFormat.format(it)
            }

            dateEnd = formatUtcDate(endTime, displayDateFormat)
        }
    }

    return when {
        // Different start and end dates give two lines; the same date shows it once with both
        // times.
        !TextUtils.equals(dateStart, dateEnd) -> {
            "$dateStart, $timeStart -\n$dateEnd, $timeEnd"
        }
        else -> {
            "$dateStart, $timeStart - $timeEnd"
        }
    }
}
