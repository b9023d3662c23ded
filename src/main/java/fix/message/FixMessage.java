/*
 * An outgoing message made of a type string and an ordered list of ChooserHolder fields, where a
 * tag may repeat. writeFields writes the fields in list order and then writeBody. writeTrailer
 * adds CHANGED only when the message is marked changed and tracksChanges is true, which it is not
 * in this class. Lookups by tag find the first match. updateField replaces the first match by
 * moving the new field to the end, and reports a ValueChange for tracked descriptors;
 * mergeWithListener applies it to every source field. IDs come from a shared counter, and detailed
 * log strings are on only outside release builds.
 */
package fix.message;

import com.connection.connect.OutgoingMessage;
import com.connection.fix.FixUtils;

import control.FieldFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.StringUtils;

import fields.ChooserHolder;
import fields.FieldDefs;

import utils.AppSession;
import utils.Logger;
import utils.ValueChange;

public class FixMessage extends FixMessageBase implements OutgoingMessage {

    public static List messageCache;
    /**
     * Pre-incremented by nextId, so the first ID handed out is "2".
     */
    public static int counter = 1;
    public static boolean fixEnabled;
    public final String msgType;
    public final List fields;
    public boolean changed;
    /**
     * -1 marks a timestamp that has not been set.
     */
    public long timestamp;

    public FixMessage(String type) {
        fields = new ArrayList();
        timestamp = -1L;
        msgType = type;
    }

    /** A message as the server sent it: its fields in the order they came, repeated tags kept. */
    public static FixMessage fromServer(ServerMessage message) {
        FixMessage result = new FixMessage(message.getType());
        // A null body is treated as empty, which yields a message with no fields.
        String body = message.body != null ? message.body : "";
        for (String field : body.split(FixUtils.FIELD_SEPARATOR)) {
            int eq = field.indexOf('=');
            // A field with no '=' or with '=' first, such as "=x", has no tag and is skipped.
            if (eq > 0) {
                try {
                    int tag = Integer.parseInt(field.substring(0, eq));
                    // The message-type tag is skipped because the type is already held in msgType.
                    if (tag != FixUtils.TAG_MSG_TYPE) {
                        // The value is everything after the first '=', so "58=a=b" yields the
                        // value "a=b".
                        result.addField(FieldDefs.keyForTag(tag).create(field.substring(eq + 1)));
                    }
                } catch (NumberFormatException ignored) {
                    // not a tag=value field
                }
            }
        }
        return result;
    }

    public FixMessage(FixMessage src) {
        fields = new ArrayList();
        timestamp = -1L;
        msgType = src.getType();
        timestamp = src.timestamp;
        ChooserHolder field;
        // The list is new, but it holds the same ChooserHolder objects as the source, so a change
        // made to a field object shows in both messages.
        for (Iterator it = src.fields.iterator(); it.hasNext(); addField(field)) {
            field = (ChooserHolder) it.next();
        }
    }

    @Override
    public boolean isAdminMessage() {
        return false;
    }

    @Override
    public String getEncodedType() {
        return encodeType(msgType);
    }

    @Override
    public final void writeFields(StringBuffer stringbuffer) {
        ChooserHolder field;
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            field = (ChooserHolder) it.next();
            // A field that fails to write is logged and skipped; the remaining fields and the body
            // are still written.
            try {
                field.writeTo(stringbuffer);
            } catch (Exception exception) {
                Logger.error("err: tag [" + field + "] ", exception);
            }
        }

        writeBody(stringbuffer);
    }

    @Override
    public void writeTrailer(StringBuffer stringbuffer) {
        if (changed && tracksChanges()) {
            FieldDefs.CHANGED.write(stringbuffer, false);
        }
    }

    public FixMessage addField(ChooserHolder field) {
        fields.add(field);
        return this;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void writeBody(StringBuffer stringbuffer) {
    }

    public void addNewId() {
        // Each call appends another ID field. After two calls getMessageId sees only the first ID,
        // because lookups stop at the first match.
        addField(FieldDefs.ID.createField(nextId()));
    }

    /** Starts a request's fields: its new ID, under which the answers come. */
    public void initFields() {
        addNewId();
    }

    /** How the message shows in the log (see buildLogString). */
    public String toLogString(String delimiter) {
        return buildLogString(delimiter);
    }

    public String buildLogString(String s) {
        // In release builds the argument is returned unchanged. Otherwise the result has the form
        // "<type tag>=z<sep><sub-type tag>=D<sep><id tag>=5...", with the sub-type and ID parts
        // left out when they are empty.
        if (!fixEnabled) {
            return s;
        } else {
            StringBuilder result = new StringBuilder();
            result.append(FixUtils.TAG_MSG_TYPE).append("=").append(getType()).append(FixUtils.FIELD_SEPARATOR);
            FieldDefs.ColumnKey ck = FieldDefs.SUB_TYPE;
            String subType = getFieldValue(ck.getTag());
            if (StringUtils.isNotEmpty(subType)) {
                result.append(ck.getTag()).append("=").append(subType).append(FixUtils.FIELD_SEPARATOR);
            }
            ck = FieldDefs.ID;
            String id = getFieldValue(ck.getTag());
            if (StringUtils.isNotEmpty(id)) {
                result.append(ck.getTag()).append("=").append(id);
            }
            result.append("...");
            return result.toString();
        }
    }

    @Override
    public String formatValue(String s) {
        return s;
    }

    @Override
    public String getMessageId() {
        return (String) FieldDefs.ID.getValue(this);
    }

    public ChooserHolder getField(FieldDefs.ColumnKey columnkey) {
        return getFieldByTag(columnkey.getTag());
    }

    public List getFields(FieldDefs.ColumnKey columnkey) {
        List list = new ArrayList();
        int tag = columnkey.getTag();
        int count = fields.size();
        // Returns every field with the tag, in list order; the list is empty when none match.
        for (int k = 0; k < count; k++) {
            ChooserHolder field = (ChooserHolder) fields.get(k);
            if (field.getTag() == tag) {
                list.add(field);
            }
        }
        return list;
    }

    public final ChooserHolder getFieldByTag(int tag) {
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            ChooserHolder field = (ChooserHolder) it.next();
            // Null entries in the field list are skipped.
            if (field != null && field.getTag() == tag) {
                return field;
            }
        }
        return null;
    }

    public String getFieldValue(int tag) {
        ChooserHolder field = getFieldByTag(tag);
        return field != null ? field.getValue() : null;
    }

    public List getFieldList() {
        return fields;
    }

    public String getType() {
        return msgType;
    }

    @Override
    public boolean tracksChanges() {
        return false;
    }

    @Override
    public void setChanged(boolean flag) {
        changed = flag;
    }

    @Override
    public boolean isResponse() {
        return false;
    }

    public static synchronized String nextId() {
        // Synchronized, so concurrent callers each get a distinct value.
        return String.valueOf(++counter);
    }

    /**
     * Matches by tag, not by identity, and removes only the first match. For example, with fields
     * [tag 1, tag 2, tag 2], removing tag 2 removes index 1 and returns 1; with no match it
     * returns -1.
     */
    public int removeField(ChooserHolder field) {
        ChooserHolder field1 = null;
        int tag = field.getTag();
        int count = fields.size();
        int index = 0;
        do {
            if (index >= count) {
                index = -1;
                break;
            }

            field1 = (ChooserHolder) fields.get(index);
            if (field1 != null && field1.getTag() == tag) {
                break;
            }

            index++;
        }
        while (true);

        if (index > -1) {
            fields.remove(index);
        }

        return index;
    }

    public void setTimestamp(long l) {
        timestamp = l;
    }

    public ValueChange updateField(ChooserHolder field) {
        ValueChange change = null;
        // A change is reported only for tracked descriptors whose old and new values differ; for
        // untracked fields the result is always null.
        if (field.getDescriptor().isTracked()) {
            String oldval = getFieldValue(field.getTag());
            String newval = field.getValue();
            if (!StringUtils.areEqual(oldval, newval)) {
                change =
                    new ValueChange(oldval, newval);
            }
        }
        // Removing before adding means the new field ends up last, and only the first field with
        // the same tag is replaced.
        removeField(field);
        addField(field);
        return change;
    }

    public void mergeFrom(FixMessage fixmessage) {
        mergeWithListener(fixmessage, null, null);
    }

    public void mergeWithListener(FixMessage src, Boolean changedOnly,
                                  FieldFilter fieldFilter) {
        for (Iterator it = src.fields.iterator(); it.hasNext(); ) {
            ChooserHolder chooserHolder = (ChooserHolder) it.next();
            // A null changedOnly applies every field. TRUE applies only editable fields, and FALSE
            // only non-editable ones.
            if (changedOnly != null
                && chooserHolder.getDescriptor().isEditable() != changedOnly
                .booleanValue()) {
                continue;
            }
            ValueChange change = updateField(chooserHolder);
            // The filter is told the tag, a null second argument, and the old and new values, only
            // for fields that produced a change.
            if (change != null && fieldFilter != null) {
                fieldFilter.onFieldChanged(chooserHolder.getTag(),
                    null, change.getOldValue(),
                    change.getNewValue());
            }
        }

    }

    @Override
    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(FixUtils.MESSAGE_PREFIX);
        stringbuffer.append(getClass().getName());
        stringbuffer.append(": ");
        writeFields(stringbuffer);
        return stringbuffer.toString();
    }

    @Override
    public boolean isRequest() {
        return true;
    }

    public static boolean isCached(int i) {
        // The shared list is created on first use; while it is empty the answer is false.
        if (messageCache == null) {
            messageCache = new ArrayList();
        }
        return messageCache.contains(new Integer(i));
    }

    static {
        // Set once when the class loads, from the session's release flag.
        fixEnabled = !AppSession.getInstance().isRelease();
    }
}
