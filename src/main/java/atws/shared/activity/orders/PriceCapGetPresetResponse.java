/*
 * Turns the server's JSON reply to a get_preset request into a preset: its name, the value, extra
 * value and modifier of the price_cap_primary field, and per-field ValueFormatter lists built from
 * the dependencies array. fromMessage decodes the message bytes with FieldDefs.charset and hands
 * the text to parse. parse returns null, after logging, for any other action or any JSON error.
 * The formatting helpers then look up the formatter lists named modifier and price_cap_primary.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fix.message.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.navigation.ServiceLocator;

import utils.Logger;
import utils.ValueFormatter;

import fields.FieldDefs;

public class PriceCapGetPresetResponse extends KeyedOrderEntryBase {

    public String presetName;
    /**
     * Dependency name to its formatter list; an immutable empty map when the reply listed no
     * dependencies.
     */
    public Map<String, List<ValueFormatter>> fieldsByName;
    /**
     * Holds value, extra value and modifier together; setFieldValues replaces all three at once.
     */
    public ParamValuePair fieldValues;

    public PriceCapGetPresetResponse(String presetName_, String value_, String extraValue_, String modifier_, Map<String, List<ValueFormatter>> fieldsByName_) {
        presetName = presetName_;
        fieldsByName = fieldsByName_;

        fieldValues = new ParamValuePair(value_, extraValue_, modifier_);
    }

    public static PriceCapGetPresetResponse parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            String action = jsonObject.optString("action");
            if (StringUtils.areEqual(action, "get_preset")) {
                // Every key on the path data.fields_data.fields.price_cap_primary is required, as
                // are name, value, extra_value, modifier and dependencies; a missing one throws
                // JSONException, which the catch below turns into a null result.
                JSONObject data = jsonObject.getJSONObject("data");

                String presetName = data.getString("name");
                JSONObject fieldsData = data.getJSONObject("fields_data");
                JSONObject fields = fieldsData.getJSONObject("fields");
                JSONObject primary = fields.getJSONObject("price_cap_primary");

                String primaryValue = primary.getString("value");
                String extraValue = primary.getString("extra_value");
                String modifier = primary.getString("modifier");

                Map<String, List<ValueFormatter>> nFieldsByName = Collections.emptyMap();
                JSONArray dependencies = data.getJSONArray("dependencies");
                if (dependencies.length() > 0) {
                    nFieldsByName = new HashMap<String, List<ValueFormatter>>();

                    for (int i = 0; i < dependencies.length(); i++) {
                        JSONObject d = (JSONObject) dependencies.get(i);

                        JSONArray values = d.getJSONArray("values");
                        List<ValueFormatter> dValues = new ArrayList<ValueFormatter>();
                        for (int j = 0; j < values.length(); j++) {
                            JSONObject valueObject = (JSONObject) values.get(j);
                            // Each entry of a dependency's values array becomes one formatter, in
                            // array order.
                            dValues.add(new ValueFormatter(valueObject));
                        }

                        // A dependency name seen twice keeps only its last list, since put
                        // overwrites.
                        String name = d.getString("name");
                        nFieldsByName.put(name, dValues);
                    }
                }

                return new PriceCapGetPresetResponse(presetName, primaryValue, extraValue, modifier, nFieldsByName);
            } else if (action == null) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                String warning = jsonObjectData.getString("disclaimer");
                Logger.warn("PriceCapGetPresetResponse: Server could not process JSON string");
                Toast.makeText(ServiceLocator.getPlatformServices().getContext(), warning, Toast.LENGTH_SHORT).show();
            } else {
                // Any other action is only logged, and the method returns null.
                Logger.warn("PriceCapGetPresetResponse: Malformed server response. Invalid action received: " + action);
            }
        } catch (JSONException ex) {
            Logger.error("Could not parse PriceCapGetPresetResponse: " + ex.getMessage(), ex);
        }
        return null;
    }

    public static PriceCapGetPresetResponse fromMessage(ServerResponse message) {
        return parse(FieldDefs.charset.decode(message.getData()));
    }

    public void setFieldValues(ParamValuePair fieldValues_) {
        this.fieldValues = fieldValues_;
    }

    public String getPrimaryValue() {
        return fieldValues.getSecondaryValue();
    }

    public String getExtraValue() {
        return fieldValues.getUnit();
    }

    public String getModifier() {
        return fieldValues.getPrimaryValue();
    }

    public ParamValuePair getFieldValues() {
        return fieldValues;
    }

    public String formatWithModifier(String value) {
        List<ValueFormatter> modifers = getModifierList();
        // The list is null when the reply had no dependency of that name, including the empty-map
        // case.
        return ValueFormatter.format(value, modifers);
    }

    public String formatWithPrimary(String value) {
        List<ValueFormatter> primary = getPrimaryList();
        return ValueFormatter.format(value, primary);
    }

    public List<ValueFormatter> getModifierList() {
        // Null when no dependency was named modifier.
        return fieldsByName.get("modifier");
    }

    public List<ValueFormatter> getPrimaryList() {
        return fieldsByName.get("price_cap_primary");
    }

}
