package atws.shared.util;

/**
 * Request codes of the screens started for a result, and the result codes they answer with. Each
 * is distinct, so one onActivityResult tells them apart; result codes start above
 * Activity.RESULT_FIRST_USER.
 */
public final class RequestCodes {

    private RequestCodes() {
    }

    public static final int ADD_TO_WATCHLIST = 1001;
    public static final int BIOMETRIC_ENROLL = 1002;
    public static final int BOTTOM_NAV_EDITOR = 1003;
    public static final int CLOSE_CURRENCIES = 1004;
    public static final int COLUMNS_CHOOSER = 1005;
    public static final int CONTRACT_DETAILS = 1006;
    public static final int CONTRACT_REDIRECT = 1007;
    public static final int CONTRACT_SEARCH = 1008;
    public static final int CONTRACT_SELECTION = 1009;
    public static final int CONVERTER = 1010;
    public static final int DEVICE_CREDENTIAL = 1011;
    public static final int DIRECT_DEBIT = 1012;
    public static final int EDIT_COLUMNS = 1013;
    public static final int EDIT_PAGE = 1014;
    public static final int EDIT_QUOTES = 1015;
    public static final int EDIT_SCANNER = 1016;
    public static final int EDIT_SCANNERS = 1017;
    public static final int ESG_PREFERENCES = 1018;
    public static final int EXIT_STRATEGY = 1019;
    public static final int FILE_CHOOSER = 1020;
    public static final int FUNDAMENTALS_WEB_APP = 1021;
    public static final int IMPACT_LENS_SETTINGS = 1022;
    public static final int KEY_APP = 1023;
    public static final int LOCAL_SEARCH = 1024;
    public static final int NO_SEARCH_RESTORE = 1025;
    public static final int OPEN_WEB_APP = 1026;
    public static final int OPTIONS_COMBO = 1027;
    public static final int OPTION_CHAIN = 1028;
    public static final int ORDERS_REFRESH = 1029;
    public static final int ORDER_CONDITIONS = 1030;
    public static final int ORDER_SUBMIT = 1031;
    public static final int PAGE_RESULT = 1032;
    public static final int PORTFOLIO_SEARCH = 1033;
    public static final int POSITIONS_REFRESH = 1034;
    public static final int QUOTES_LAUNCH = 1035;
    public static final int REFRESH = 1036;
    public static final int REFRESH_FUNDAMENTALS = 1037;
    public static final int REFRESH_PORTFOLIO = 1038;
    public static final int REFRESH_WEBAPP = 1039;
    public static final int RELOAD = 1040;
    public static final int REQUEST_ACCOUNT_SETTINGS = 1041;
    public static final int REQUEST_EDIT_LAYOUT = 1042;
    public static final int REQUEST_EDIT_TABS = 1043;
    public static final int REQUEST_RELOAD_PAGES = 1044;
    public static final int REQUEST_SCANNER = 1045;
    public static final int REQUEST_SCANNER_INSTRUMENT = 1046;
    public static final int REQUEST_SEARCH = 1047;
    public static final int REQUEST_SETTINGS = 1048;
    public static final int RESTART_REQUEST = 1049;
    public static final int SCANNER_EDIT = EDIT_SCANNER;
    public static final int SCANNER_NAV = 1051;
    public static final int SCREENER_RESULT = 1052;
    public static final int SEARCH = 1053;
    public static final int SEARCH_RESULTS = 1054;
    public static final int SELECT_CONTRACT = 1055;
    public static final int SELECT_INSTRUMENT = 1056;
    public static final int SELECT_SCANNER_TYPE = 1057;
    public static final int STATUS_REQUEST = 1058;
    public static final int SYMBOL_SEARCH_RESULT = 1059;
    public static final int WATCHLIST_REFRESH = 1060;
    public static final int WEB_APP = 1061;
    public static final int WEB_APP_COMBO = 1062;
    public static final int WEB_APP_REFRESH = 1063;
    public static final int FINISH_ON_SUCCESS = 1070;
    public static final int SUBSCRIPTION_RESULT = 1071;

    // Result codes
    public static final int RESULT_MODIFIED = 2;
    public static final int ADD_TO_WATCHLIST_RESULT = 3;
    public static final int ALERT_DATA_RESULT = 4;
    public static final int CONDITIONS_RESULT_CODE = 5;
    public static final int ORDER_CONDITIONS_RESULT = CONDITIONS_RESULT_CODE;
    public static final int SCREENER_CRITERIA_RESULT = 7;
}
