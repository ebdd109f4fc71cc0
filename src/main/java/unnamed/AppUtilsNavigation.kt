package unnamed

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import sg.qi.slick.page.launch.LaunchActivity
import sg.qi.slick.page.main.MainActivity

// Moved here from AppUtilsKt.kt: these helpers reach the screens, so they are built with those;
// the rest of AppUtilsKt is built with the data layer.

fun startMainActivity(activity: FragmentActivity, bundle: Bundle? = null) {
    val myIntent = Intent(activity, MainActivity::class.java)
    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (bundle != null) {
        myIntent.putExtras(bundle)
    }
    activity.startActivity(myIntent)
    // Finishing the caller keeps it from remaining behind the new activity.
    activity.finish()
}

fun startLaunchActivity(activity: FragmentActivity, flag: Int = 0) {
    val myIntent = Intent(activity, LaunchActivity::class.java)
    // A non-zero flag replaces the default clear-top and clear-task flags rather than adding to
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
