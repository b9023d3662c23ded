package alerts;

import org.json.JSONObject;

/**
 * An alert as the user set it up: its id (null until the server saved it), its name, whether it is
 * active, and its definition (conditions and actions) as JSON.
 */
public class Alert {
    public final Long id;
    public final String name;
    public final boolean active;
    public final JSONObject definition;

    public Alert(Long id, String name, boolean active, JSONObject definition) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.definition = definition;
    }
}
