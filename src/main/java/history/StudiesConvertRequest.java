package history;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.List;

import org.json.JSONArray;

/**
 * Asks the server to convert the chart's studies into the indicators of the TradingView chart
 * (type "SC"): the studies go as a JSON array in STUDIES, and the reply's STUDIES holds the
 * indicators message that the chart page takes.
 */
public class StudiesConvertRequest extends FixMessage {
    public static final String TYPE = "SC";

    public StudiesConvertRequest() {
        super(TYPE);
    }

    public static StudiesConvertRequest create(List studies) {
        StudiesConvertRequest request = new StudiesConvertRequest();
        request.addNewId();
        request.addField(FieldDefs.STUDIES.create(new JSONArray(studies).toString()));
        return request;
    }
}
