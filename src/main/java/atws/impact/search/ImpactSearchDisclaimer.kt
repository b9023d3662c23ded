package atws.impact.search

/** The disclaimer a search list may show (ImpactSearchDisclaimerBottomSheetDialog's title and text). */
class ImpactSearchDisclaimer {
    class ImpactSearchDisclaimerData(val title: String?, val text: String?)
}
