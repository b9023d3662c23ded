/*
 * Parses an algo configuration response into the allowed algorithms, each with its parameters and
 * the conditions that enable them. fromResponse reads the contract key and the config JSON from a
 * server message. parseAlgos walks the "algos" array and builds one AlgoParameter per parameter
 * object, and each AlgoParameter parses its condition strings into AlgoCondition objects. Each
 * algorithm's parameters are sorted with the shared ParameterComparator, and the algorithms are
 * returned both by id and in JSON order. A failure while parsing the config gives a response with
 * no algorithms instead of an exception.
 */
package orders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;

import app.contract.ConidExchange;

import fields.FieldDefs;

import fix.message.ServerResponse;

import utils.Logger;
import utils.ValuePair;

/**
 * Allowed algorithms and their parameters, parsed from the "algos" JSON of an algo config response
 * - store Algo with most fields
 * - store AlgoParameter in sorted order
 * - store AlgoConditions
 * - allow updating Algo parameters
 */
public class AlgoConfigResponse {
    /**
     * One shared, stateless instance, used by parseAlgos to order every algorithm's parameter list
     * by guiRank.
     */
    public final static ParameterComparator comparator = new ParameterComparator();

    /**
     * Algorithm strategy with its parameters sorted by GUI rank
     */
    public static class Algo {
        public final String algoId;
        public final String algoName;
        public final String algoDescription;
        /**
         * Held by reference, not copied, so the constructor's list, the one getParameters returns
         * and the one replaceParameters changes are the same object.
         */
        public final List/*<AlgoParameter>*/ parameters;

        public Algo(String algoId, String algoName, String algoDescription,
                     List/*<AlgoParameter>*/ parameters) {
            this.algoId = algoId;
            this.algoName = algoName;
            this.algoDescription = algoDescription;
            this.parameters = parameters;
        }

        public String getAlgoId() {
            return algoId;
        }

        public String getAlgoName() {
            return algoName;
        }

        public List getParameters() {
            return parameters;
        }

        /**
         * Changes the contents in place in the order of newParams, without sorting by rank again.
         * newParams must be a different list from parameters, because clear would empty it before
         * addAll reads it; an unmodifiable list here makes clear throw
         * UnsupportedOperationException.
         */
        public void replaceParameters(List/*<AlgoParameter>*/ newParams) {
            parameters.clear();
            parameters.addAll(newParams);
        }

        /**
         * Two algorithms are equal when their ids match; name, description and parameters are
         * ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Algo o2 = (Algo) o;
            return StringUtils.isEqual(algoId, o2.algoId);
        }

        @Override
        public String toString() {
            // Description and parameters are appended only when present, so a bare algorithm
            // prints as just its id and name.
            StringBuilder sb = new StringBuilder("id:").append(algoId);
            sb.append(", name:").append(algoName);
            if (StringUtils.isNotEmpty(algoDescription)) {
                sb.append(", desc:").append(algoDescription);
            }
            if (!Logger.isNullOrEmpty(parameters)) {
                sb.append(", params:").append(parameters);
            }
            return sb.toString();
        }
    }

    /**
     * Strategy parameter information
     */
    public static class AlgoParameter {
        public final List legalStrings = new ArrayList/*<String>*/();
        public final List enabledConditions = new ArrayList/*<AlgoCondition>*/();
        public final String paramId;
        public final String paramName;
        public final String paramDescription;
        public final boolean required;
        public final String valueClassName;
        public final double minValue;
        public final double maxValue;
        public final String defaultValue;
        public final int guiRank;
        public final boolean priceMarketRule;

        /**
         * Every field is read with an org.json opt getter, so missing keys never throw: strings
         * become "", booleans false, guiRank 0, and both bounds Double.MAX_VALUE.
         */
        public AlgoParameter(JSONObject obj) {
            this.paramId = obj.optString("id");
            this.paramName = obj.optString("name");
            this.paramDescription = obj.optString("description");
            this.required = obj.optBoolean("required");
            this.valueClassName = obj.optString("valueClassName");
            this.minValue = obj.optDouble("minValue", Double.MAX_VALUE);
            this.maxValue = obj.optDouble("maxValue", Double.MAX_VALUE);
            this.defaultValue = obj.optString("defaultValue");
            this.guiRank = obj.optInt("guiRank");
            this.priceMarketRule = obj.optBoolean("priceMarketRule");
            // A missing or non-array "enabledConditions" gives null here and leaves the list
            // empty. Each element is read as text and handed to AlgoCondition, so an entry that
            // does not split into four tokens still becomes a condition, of type UNKNOWN, rather
            // than failing the parse.
            JSONArray conditions = obj.optJSONArray("enabledConditions");
            if (conditions != null) {
                for (int i = 0; i < conditions.length(); i++) {
                    enabledConditions.add(new AlgoCondition(conditions.optString(i)));
                }
            }
            JSONArray legalStringVals = obj.optJSONArray("legalStrings");
            if (legalStringVals != null) {
                for (int i = 0; i < legalStringVals.length(); i++) {
                    legalStrings.add(legalStringVals.optString(i));
                }
            }
        }

        /**
         * The sort key read by ParameterComparator; an absent guiRank is 0 and so sorts ahead of
         * any positive rank.
         */
        public static int rankOf(AlgoParameter a) {
            return a.guiRank;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getDescription() {
            return paramDescription;
        }

        public List getEnabledConditions() {
            return enabledConditions;
        }

        public String getParamId() {
            return paramId;
        }

        public List getLegalStrings() {
            return legalStrings;
        }

        public double getMaxValue() {
            return maxValue;
        }

        public double getMinValue() {
            return minValue;
        }

        public String getParamName() {
            return paramName;
        }

        public boolean isRequired() {
            return required;
        }

        public String getValueClassName() {
            return valueClassName;
        }

        /**
         * Parameters are equal when their ids match, whatever their bounds, rank or conditions.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AlgoParameter o2 = (AlgoParameter) o;
            return StringUtils.isEqual(paramId, o2.paramId);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("id:").append(paramId);
            sb.append(", name:").append(paramName);
            if (StringUtils.isNotEmpty(paramDescription)) {
                sb.append(", desc:").append(paramDescription);
            }
            if (required) {
                sb.append(", required");
            }
            if (StringUtils.isNotEmpty(valueClassName)) {
                sb.append(", className:").append(valueClassName);
            }
            if (!Logger.isUnsetDouble(minValue)) {
                sb.append(", minV:").append(minValue);
            }
            if (!Logger.isUnsetDouble(maxValue)) {
                sb.append(", maxnV:").append(maxValue);
            }
            if (!StringUtils.isEmpty(defaultValue)) {
                sb.append(", defV:").append(defaultValue);
            }
            if (!StringUtils.isUnset(guiRank)) {
                sb.append(", guiRank:").append(guiRank);
            }
            if (!Logger.isNullOrEmpty(legalStrings)) {
                sb.append(", legalStr:").append(legalStrings);
            }
            if (!StringUtils.isUnsetBoolean(priceMarketRule)) {
                sb.append(", priceMktRules:").append(priceMarketRule);
            }
            if (Logger.isNotEmpty(enabledConditions)) {
                sb.append(", enabledConditions:").append(enabledConditions);
            }
            return sb.toString();
        }
    }

    /**
     * Conditions under which algorithm or its parameter is available
     */
    public static class AlgoCondition {
        public final String conditionText;
        public final OrderTypeToken orderType;
        public final String field;

        public final Boolean flag;
        public final String argument;

        public AlgoCondition(String conditionText) {
            this.conditionText = conditionText;
            // four ':'-separated tokens: order type, field, flag token, argument
            final List tokens = StringUtils.split(conditionText, ":", true);
            // Any text that does not split into exactly four tokens yields an UNKNOWN order type
            // with null field, flag and argument.
            if (Logger.isNullOrEmpty(tokens) || tokens.size() != 4) {
                orderType = OrderTypeToken.UNKNOWN;
                field = null;
                flag = null;
                argument = null;
                return;
            }
            final String typeToken = (String) tokens.get(0);
            orderType = OrderTypeToken.find(typeToken);
            // An unrecognised type is only logged; field, flag and argument are still filled from
            // the tokens.
            if (StringUtils.areEqual(orderType, OrderTypeToken.UNKNOWN)) {
                Logger.logError("AlgoConfigResponse.AlgoConditions: failed to find Order Type " + typeToken);
            }
            field = (String) tokens.get(1);
            // Holds whether the third token matches "=" according to Logger.matches; as a Boolean
            // it is null only on the malformed path above.
            flag = Logger.matches((String) tokens.get(2), "=");
            argument = (String) tokens.get(3);
        }

        /**
         * True only when flag is set and the argument matches "no". Call it only on a condition
         * that parsed into four tokens: otherwise flag is null and unboxing it throws
         * NullPointerException.
         */
        public boolean isNegated() {
            return flag && Logger.matches(argument, "no");
        }

        public OrderTypeToken getOrderType() {
            return orderType;
        }

        /**
         * Gives the argument only when flag is true, else null; the same NullPointerException
         * applies when flag is null.
         */
        public String getFlaggedArgument() {
            return (flag) ? argument : null;
        }

        @Override
        public String toString() {
            return conditionText;
        }
    }

    //-----------------------------
    public final ConidExchange key;
    /**
     * With duplicate ids in the JSON, only the last algorithm stays in this map, while algos keeps
     * all of them.
     */
    public final Map/*<String, Algo>*/ algosById;
    public final Collection/*<Algo>*/ algos;

    public AlgoConfigResponse(ConidExchange key,
                               Map/*<String, Algo>*/ algosById,
                               Collection/*<Algo>*/ algos) {
        this.key = key;
        // Shallow copies: the caller's map and collection are not kept, but the Algo objects
        // inside are shared. This also turns the immutable empty collections from the failure path
        // of fromResponse into modifiable ones.
        this.algosById = new HashMap(algosById);
        this.algos = new ArrayList(algos);
    }

    /**
     * Returns a ValuePair whose first value is the id map and whose second is the list in JSON
     * order. Malformed JSON, or a non-object element in "algos" or "parameters", throws
     * JSONException. A document without an "algos" array is only logged and gives an empty map and
     * list.
     */
    public static ValuePair/*<Map,Collection>*/ parseAlgos(String json) throws JSONException {
        final Map algoMap = new HashMap();
        final Collection algos = new ArrayList();
        final JSONArray jsonAlgos = new JSONObject(json).optJSONArray("algos");
        if (jsonAlgos != null) {
            for (int i = 0; i < jsonAlgos.length(); i++) {
                final JSONObject jsonAlgo = jsonAlgos.getJSONObject(i);
                final String id = jsonAlgo.optString("id");
                final String name = jsonAlgo.optString("name");
                final String description = jsonAlgo.optString("description");
                final List parameterList = new ArrayList();
                final JSONArray jsonParams = jsonAlgo.optJSONArray("parameters");
                if (jsonParams != null) {
                    for (int a = 0; a < jsonParams.length(); a++) {
                        parameterList.add(new AlgoParameter(jsonParams.getJSONObject(a)));
                    }
                }
                // sort parameters by ascending GUI rank
                Collections.sort(parameterList, comparator);
                // The map and the list hold the same Algo instance, so a replaceParameters call is
                // seen through both.
                final Algo algo = new Algo(id, name, description, parameterList);
                algoMap.put(id, algo);
                algos.add(algo);
            }
        } else {
            Logger.logError("AlgoConfigResponse.parseAlgosJson:incorrect JSON " + json);
        }
        return new ValuePair(algoMap, algos);
    }

    /**
     * The key is read outside the try, so only the config parsing is guarded. Any Throwable from
     * it is logged and replaced by an empty map and list, giving a response with no algorithms for
     * that key.
     */
    public static AlgoConfigResponse fromResponse(ServerResponse snapshot) {
        final ConidExchange key = new ConidExchange(FieldDefs.CONIDEX.getRaw(snapshot.getMessage()));
        ValuePair/*<Map,Collection>*/ algosComponent;
        try {
            algosComponent = parseAlgos(FieldDefs.ALGO_CONFIG.getRaw(snapshot.getMessage()));
        } catch (Throwable eat){
            Logger.logException("Failed to parse IBALGO config", eat);
            algosComponent = new ValuePair(Collections.EMPTY_MAP, Collections.emptyList());
        }
        return new AlgoConfigResponse(key, (Map) algosComponent.first(), (Collection) algosComponent.second());
    }

    public Collection getAlgos() {
        return algos;
    }

    public Algo getAlgo(String algoId) {
        return (Algo) algosById.get(algoId);
    }

    @Override
    public String toString() {
        // Prints the key, then one algorithm per line in the map's iteration order, which need not
        // match JSON order.
        final StringBuilder sb = new StringBuilder().append(key).append(":\n");
        sb.append(Logger.join(new ArrayList(algosById.values()), "\n"));
        return sb.toString();
    }

    public static class ParameterComparator implements Comparator/*<AlgoParameter>*/ {

        /**
         * Integer.compare gives the sign of the rank difference without the overflow that
         * subtraction could hit. Collections.sort is stable, so equal ranks keep their JSON order;
         * for example ranks 3, 0, 1 sort to 0, 1, 3.
         */
        public int compareRank(AlgoParameter a, AlgoParameter b) {
            return Integer.compare(AlgoParameter.rankOf(a), AlgoParameter.rankOf(b));
        }

        /**
         * Both arguments must be AlgoParameter, or the cast throws ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareRank((AlgoParameter) o1, (AlgoParameter) o2);
        }
    }
}
