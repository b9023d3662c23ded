/*
 * Hosts the login options screen and provides a hidden tap gesture that opens it. In dev mode the
 * activity hosts LoginOptionsFragment, otherwise ProdLoginOptionsFragment; the declared return
 * type means the former must be a subtype of the latter. Callers attach BackdoorClickListener to a
 * view, which counts taps in a DelayTimer and starts this activity once the timer fires.
 */
package atws.activity.config

import atws.app.R
import android.content.Intent
import android.view.View
import atws.shared.app.AppFlags
import baseactivity.ActivityUtils
import utils.DelayTimer
import utils.Logger

class LoginOptionsActivity : ActivityUtils() {
    override fun getLayoutResId(): Int {
        return R.layout.prod_login_options_activity_layout
    }

    override fun isHomeUpEnabled(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun createFragment(): ProdLoginOptionsFragment {
        return if (AppFlags.isDevMode()) {
            LoginOptionsFragment()
        } else {
            ProdLoginOptionsFragment()
        }
    }

    companion object {
        @JvmStatic
        fun addBackdoorClickListener(view: View?) {
            // A null view gets no listener, and the listener keeps the view only to reach its
            // context when launching.
            view?.setOnClickListener(BackdoorClickListener(view))
        }

        /** The copyright line (its text in the layout) opens the login options after five taps, as the version line does. */
        @JvmStatic
        fun setupCopyright(view: View?) = addBackdoorClickListener(view)

        internal class BackdoorClickListener(view: View) : View.OnClickListener {
            // The count of 5, the launch action and the 2000 ms delay are all handed to
            // DelayTimer, which decides when startLoginOptions runs; onClick only increments it.
            private val tapCounter = DelayTimer(5, { startLoginOptions(view) }, 2000L)

            override fun onClick(v: View) {
                tapCounter.increment()
                Logger.log("header right icon click. m_count=${tapCounter.count()}")
            }

            companion object {
                private fun startLoginOptions(view: View) {
                    val intent = Intent(view.context, LoginOptionsActivity::class.java)
                    view.context.startActivity(intent)
                }
            }
        }
    }
}
