/*
 * A token login screen that uses the token_login_activity layout and makes the toolbar's
 * navigation view act as back, through the companion onNavigationBackClick. It shows the version
 * text in a dedicated TextView. Its LoginController is bound to the progress and error message
 * views.
 */
package atws.activity.login

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import atws.shared.ui.TwsToolbar
import login.LoginController

class FullAccessLoginActivity : TokenLoginActivity() {

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // If the toolbar or its navigation view is missing, no listener is attached.
        findViewById<TwsToolbar>(R.id.toolbarLayout)?.navigationView?.setOnClickListener{
            onNavigationBackClick(this)
        }
    }

    override fun getLayoutResId(): Int = R.layout.token_login_activity

    override fun setVersionText(versionText: CharSequence?) {
        (findViewById<View>(R.id.login_token_app_version) as TextView).text = versionText
    }

    override fun createLoginHelper(): LoginController? {
        return LoginController(this, R.id.progress, R.id.errorMsg)
    }

    companion object{
        @JvmStatic
        fun onNavigationBackClick(activity: FullAccessLoginActivity){
            activity.onBackPressed()
        }
    }
}
