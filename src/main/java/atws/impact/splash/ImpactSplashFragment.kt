/*
 * Builds the splash screen view. For the global trader app type it inflates the splash layout and
 * decides which of its two paper trading labels to show. If the small paper trading drawable
 * resolves, both labels are hidden; otherwise the simulated environment flag picks exactly one of
 * them. Every other app type gets the impact splash layout unchanged.
 */
package atws.impact.splash

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import atws.app.TwsApp
import control.AppType
import control.ControlRegistry

class ImpactSplashFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (AppType.globalTrader()) {
            val splashView = inflater.inflate(R.layout.splash, container, false)
            try {
                // Any exception from the drawable lookup is swallowed, so a failing lookup falls
                // through to the environment-based label choice below.
                if (ContextCompat.getDrawable(TwsApp.instance(), R.drawable.img_ibkr_paper_trading_small) != null) {
                    // a custom drawable is available: hide both paper trading labels of the layout
                    splashView.findViewById<View>(R.id.ib_paper_trading).visibility = View.GONE
                    splashView.findViewById<View>(R.id.ibkr_ib_paper_trading).visibility = View.GONE
                    return splashView
                }
            } catch (ignored: Exception) {}
            // The two assignments are opposites, so one label is always shown: simulated shows
            // ibkr_ib_paper_trading, otherwise ib_paper_trading.
            splashView.findViewById<View>(R.id.ib_paper_trading).visibility = if (ControlRegistry.isSimulatedEnvironment()) View.GONE else View.VISIBLE
            splashView.findViewById<View>(R.id.ibkr_ib_paper_trading).visibility = if (ControlRegistry.isSimulatedEnvironment()) View.VISIBLE else View.GONE
            return splashView
        }
        return inflater.inflate(R.layout.impact_splash_fragment, container, false)
    }
}
