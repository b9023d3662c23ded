/*
 * Stand-in for the broker's server (not the real one): a message it sends, written in the app's
 * framing (com.connection.fix.FixUtils) with the app's tags (fields.FieldDefs).
 */
package standin;

import com.connection.fix.FixUtils;

import fields.FieldDefs;
import fields.TagNode;

public final class Reply {
    public final StringBuffer body = new StringBuffer();

    public Reply(String type) {
        TagNode.appendTagValue(body, FixUtils.TAG_MSG_TYPE, type);
    }

    /** Adds a field; null values are left out, booleans are written 1/0. */
    public Reply put(FieldDefs.ColumnKey key, Object value) {
        key.write(body, value);
        return this;
    }

    public byte[] toBytes() {
        return FixUtils.frame(body.toString());
    }
}
