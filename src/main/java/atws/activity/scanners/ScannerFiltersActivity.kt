package atws.activity.scanners

import atws.activity.base.FragmentHostActivity
import atws.impact.search.scanner.ScannerFiltersFragment
import atws.impact.search.scanner.ScannerType

/**
 * A scanner type's filters page on a screen of its own (the instruments screen's open-filters
 * button); its extra is the type's ordinal, under the instruments screen's key.
 */
class ScannerFiltersActivity : FragmentHostActivity() {
    override fun createMainFragment(): ScannerFiltersFragment {
        val type = intent.getIntExtra("atws.impact.search.scanner.ScannerInstrumentsActivity.TYPE_KEY", -1)
        return ScannerFiltersFragment.newInstance(if (type == -1) ScannerType.STOCKS else ScannerType.values()[type], false, true)
    }
}
