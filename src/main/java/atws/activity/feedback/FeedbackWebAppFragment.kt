/*
 * Runs the feedback web app as an SSO REST web app fragment, backed by a UserVoiceSubscription
 * built from the WebAppContext init data. The fragment retains its instance and uses a lifecycle
 * helper whose keep-alive flag is true. Its web processor receives options that announce log
 * upload and, when the feedback tool has a feature flag id, whether that tool is supported.
 * Closing the host dismisses the enclosing FeedbackBottomSheet.
 */
package atws.activity.feedback

import android.os.Bundle
import atws.activity.base.BaseFragmentLogic
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.MobileTool
import atws.shared.web.WebAppContext
import app.uservoice.UserVoiceSubscription
import org.json.JSONException
import melneno.WebAppType
import java.util.HashMap

class FeedbackWebAppFragment : RestWebAppFragment<UserVoiceSubscription>(),
    WebDrivenFragment.ConfigMenuProvider {

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    @Throws(JSONException::class)
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Keeps this fragment instance across configuration changes of the host activity.
        retainInstance = true
    }

    override fun closeHost() {
        val parentFragment = parentFragment
        // Only a FeedbackBottomSheet parent can be closed; any other parent, or none, is just
        // logged.
        if (parentFragment is FeedbackBottomSheet) {
            parentFragment.dismissSafely()
        } else {
            logger.err("CES webapp fragment's parent fragment is not available.")
        }
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?): UserVoiceSubscription {
        // Without a web app context this throws IllegalArgumentException with the message
        // "initData is null".
        return UserVoiceSubscription(key, requireNotNull(initData) { "initData is null" })
    }

    override fun createLifecycleHelper(): BaseFragmentLogic =
        object : RestWebAppFragmentHelper(this, navigator) {
            // Only the keep-alive flag is overridden; the rest of the helper behaves as
            // RestWebAppFragmentHelper does.
            override fun isKeepAlive() = true
        }

    companion object {
        const val TAG = "FeedbackWebAppFragment"
    }

    override fun createWebProcessor(): RestWebAppProcessor {
        val options = HashMap<String, Any>()
        options["supportsUploadLogs"] = true
        val tool = MobileTool.FEEDBACK
        val featureFlagId = tool.featureFlagId()
        // The flag entry uses the tool's feature flag id as its key and is left out when the tool
        // has no id.
        if (featureFlagId != null) {
            options[featureFlagId] = tool.isSupported()
        }
        return RestWebAppProcessor.createProcessor(this, options, null)
    }
}
