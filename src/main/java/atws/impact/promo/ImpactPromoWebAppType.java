package atws.impact.promo;

/**
 * The promo page that the Impact promo sheet opens: asking for options trading permissions, or
 * the state of a request already made. Passed to the sheet's web page as its "promoType" argument.
 */
public enum ImpactPromoWebAppType {
    OPTIONS_REQUEST,
    OPTIONS_PENDING
}
