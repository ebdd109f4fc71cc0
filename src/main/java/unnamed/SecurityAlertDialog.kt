/*
 * Shows a dialog that back presses and outside taps cannot dismiss. One button ends the process
 * and the other opens the system security settings.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import sg.qi.slick.R

class SecurityAlertDialog(ctx: Context) : Dialog(ctx) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_security_alert)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        findViewById<View>(R.id.btnSecurityClose)?.setOnClickListener {
            dismiss()
            exitApp()
        }

        findViewById<View>(R.id.btnSecuritySettings)?.setOnClickListener {
            dismiss()
            openSecuritySettings()
        }
    }

    /**
     * Kills the current process, then calls System.exit with status 1.
     */
    fun exitApp(){
        Process.killProcess(Process.myPid())
        System.exit(1)
    }

    fun openSecuritySettings(){
        try {
            context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }catch (e: Exception){
            Logger.reportThrowable(e)
            exitApp()
        }
    }
}
