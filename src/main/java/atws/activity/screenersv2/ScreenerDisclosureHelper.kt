/*
 * Opens the disclosures page in the in-app browser by appending a fixed path to the disclosures
 * tool URL, titled with a localized string.
 */
package atws.activity.screenersv2

import atws.app.R
import atws.shared.app.BaseClient
import atws.shared.util.MobileTool
import resources.ResourceStrings

internal abstract class ScreenerDisclosureHelper {
  companion object {
    fun openDisclosures() {
      BaseClient.getInstance().openBrowserForMobileTool(MobileTool.DISCLOSURES.url() + "/1321", true, ResourceStrings.getString(R.string.SELVETRO_DISCLOSURES), null)
    }
  }
}
