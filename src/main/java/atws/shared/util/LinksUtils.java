package atws.shared.util;

import android.net.Uri;

import atws.shared.app.BaseApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The links the app opens outside its screens: sign-up, promotion, support and help pages.
 */
public class LinksUtils {
    public static final String SIGNUP_URL = "https://registration.example/Universal/servlet/Registration_v2.formSampleView";
    public static final String SUPPORT_URL = "https://www.broker.example/support";

    /** The application a sign-up starts (or continues). */
    public enum TwsSignupType {
        Universal, Individual, NonIndividual, ContinueApplication
    }

    /** Gets the address that a link request found. */
    public interface LinkCallback {
        void onResult(Object url);
    }

    /** The sign-up form of type (Universal for null), in the app's language. */
    public static String getSignupUrl(TwsSignupType type) {
        return Uri.parse(SIGNUP_URL).buildUpon()
                .appendQueryParameter("type", (type != null ? type : TwsSignupType.Universal).name())
                .appendQueryParameter("lang", language())
                .build().toString();
    }

    public static String globalTraderSignUpUrl() {
        return signUp("globaltrader");
    }

    public static String impactSignUpUrl() {
        return signUp("impact");
    }

    private static String signUp(String app) {
        return Uri.parse(SIGNUP_URL).buildUpon()
                .appendQueryParameter("app", app)
                .appendQueryParameter("lang", language())
                .build().toString();
    }

    public static String promotionLink() {
        return MobileTool.FAQ.url() + "/promotion?lang=" + language();
    }

    public static String getMidPriceLink() {
        return MobileTool.FAQ.url() + "/mid_price";
    }

    /** The parameters of a link request: the app's language. */
    public static Map<String, String> getLinkParams() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", language());
        return params;
    }

    public static boolean openSupportLink() {
        return BaseUIUtil.openUrl(BaseApp.instance(), SUPPORT_URL);
    }

    private static String language() {
        return Locale.getDefault().getLanguage();
    }
}
