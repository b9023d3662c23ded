/*
 * Builds the challenge controller from the launch intent stored in the fragment arguments. The
 * intent leads to one of three parameter setups. A seamless URL comes either from a view-action
 * deep link or from an extra. An explicit challenge comes with a verifier and flags. When neither
 * is present, the setup falls back to a contact-us PIN flag.
 */
package atws.activity.lorvavia.challenge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import atws.activity.lorvavia.LorvaViaHostFragment;

import challengeparams.ChallengeParams;

import challengemodel.ChallengeModel;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import common.StringUtils;

import deeplink.DeepLinkParser;

public class LorvaViaChallengeHostFragment extends LorvaViaHostFragment<LorvaViaChallengeController, ChallengeModel> {

    /**
     * Intent is Parcelable, so the whole launch intent is stored under one key and restored with
     * the arguments.
     */
    public static Bundle createArguments(Intent intent) {
        Bundle args = new Bundle();
        args.putParcelable("atws.activity.lorvavia.challenge.Arguments", intent);
        return args;
    }

    @Override
    public LorvaViaChallengeController createController2(Bundle savedInstanceState, int level) {
        Intent intent = (Intent) getArguments().getParcelable("atws.activity.lorvavia.challenge.Arguments");
        String action = intent.getAction();
        String seamlessAuthUrl;
        // A view action means the app was opened from a link, so the URL is decoded from the link
        // data instead of an extra.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            log.info(getClass().getSimpleName() + ".createController(...) - Implicit intent - uri=" + uri);
            seamlessAuthUrl = parseSeamlessUrl(uri);
        } else {
            seamlessAuthUrl = intent.getStringExtra("atws.auth.seamless.auth_url");
            log.info(getClass().getSimpleName() + ".createController(...) - Explicit intent - seamlessAuthUrl=" + seamlessAuthUrl);
        }

        ChallengeParams challengeParams;
        // A null or empty URL, including one that parseSeamlessUrl could not extract, selects the
        // non-seamless branches.
        if (StringUtils.isNotEmpty(seamlessAuthUrl)) {
            // A missing notification time defaults to the current wall-clock time.
            long time = intent.getLongExtra("atws.auth.seamless.notification_time", System.currentTimeMillis());
            challengeParams = new ChallengeParams(null).withSeamlessUrl(seamlessAuthUrl).withNotificationTime(time);
        } else {
            String challenge = intent.getStringExtra("atws.auth.challenge");
            if (StringUtils.isNotEmpty(challenge)) {
                String verifier = intent.getStringExtra("atws.auth.verifier");
                boolean multFA = intent.getBooleanExtra("atws.auth.multiplesecondfactor", false);
                boolean pushless = intent.getBooleanExtra("atws.lorvavia.pushless", false);
                boolean readOnly = intent.getBooleanExtra("atws.form.login.ro", false);
                // Only the challenge itself is required on this path; a missing verifier stays
                // null and the flags default to false.
                challengeParams = new ChallengeParams(challenge).withVerifier(verifier).withReadOnly(readOnly).withMultipleSecondFactor(multFA).withPushless(pushless);
            } else {
                boolean contactUsPin = intent.getBooleanExtra("atws.auth.contact.us.pin", false);
                // Used when there is neither a seamless URL nor a challenge; the contact-us flag
                // defaults to false.
                challengeParams = new ChallengeParams(null).withContactUsPin(contactUsPin);
            }
        }
        return new LorvaViaChallengeController(savedInstanceState, this, level, challengeParams);
    }

    public final String parseSeamlessUrl(Uri uri) {
        // Parameter "S" holds URL-safe base64 JSON. A null uri, a missing parameter or unparseable
        // JSON logs and returns null, which selects the non-seamless paths. Malformed base64
        // is handled the same way.
        String base64data = uri != null ? uri.getQueryParameter("S") : null;
        if (base64data != null) {
            String jsonStr = null;
            try {
                // The query value is decoded as URL-safe base64, and the bytes are read as a UTF-8
                // string.
                jsonStr = new String(Base64.decode(base64data.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // Malformed base64 falls through to the error log below.
            }
            JSONObject obj = jsonStr != null ? DeepLinkParser.parseObject(jsonStr) : null;
            if (obj != null) {
                // Whatever getSeamlessUrl returns, including null or empty, is passed on without
                // the error log below; the empty check at the caller handles it.
                return DeepLinkParser.getSeamlessUrl(obj);
            }
        }
        // Reached for a null uri, a missing parameter, malformed base64 or unparseable JSON.
        log.error("Failed to extract seamlessAuthUrl from DeepLink. Uri=" + uri);
        return null;
    }
}
