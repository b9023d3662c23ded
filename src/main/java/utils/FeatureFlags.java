/*
 * Serializes a fixed table of features and single-sign-on options into a JSON object of the form
 * {"features":[...],"SSO":[...]}. Each Feature is an immutable name/state/value triple, and toJson
 * writes one object per entry in FEATURES array order.
 */
package utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeatureFlags {
    public static final SsoOption[] SSO_OPTIONS = new SsoOption[0];
    public static final Feature[] FEATURES = { new Feature("LOGIN_TELEMETRY", 1, null) };

    public abstract static class SsoOption {
    }

    public static class Feature {
        public final String name;
        public final int state;
        public final Integer value;

        public Feature(String name, int state, Integer value) {
            this.name = name;
            this.state = state;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getState() {
            return state;
        }

        public Integer getValue() {
            return value;
        }
    }

    public static JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            JSONArray vFeatures = new JSONArray();
            for (Feature feature : FEATURES) {
                JSONObject jFeature = new JSONObject();
                jFeature.put("id", feature.getName());
                jFeature.put("state", feature.getState());
                // putOpt skips a null value, so LOGIN_TELEMETRY serializes as
                // {"id":"LOGIN_TELEMETRY","state":1} with no "value" key.
                jFeature.putOpt("value", feature.getValue());
                vFeatures.put(jFeature);
            }
            json.put("features", vFeatures);

            JSONArray vSso = new JSONArray();
            if (SSO_OPTIONS.length > 0) {
                SsoOption ssoOption = SSO_OPTIONS[0];
                JSONObject jSso = new JSONObject();
                throw new NullPointerException();
            } else {
                // With SSO_OPTIONS empty, as declared, the SSO key holds an empty array.
                json.put("SSO", vSso);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
