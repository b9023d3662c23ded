package atws.shared.persistent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import keyvalue.Decoder;
import keyvalue.Encoder;

import utils.Logger;

/**
 * A list of items kept as one encoded string: each item is a list of text values (toValues and
 * createItem convert), the values of an item and the items themselves joined by their own separators.
 */
public abstract class StorageBase implements Encoder, Decoder {
    private static final String ITEM_SEPARATOR = "\u001E";
    private static final String VALUE_SEPARATOR = "\u001F";

    private final String m_prefix;
    private final List m_items = new ArrayList();

    public StorageBase(String prefix) {
        m_prefix = prefix;
    }

    public abstract List toValues(Object item);

    public abstract Object createItem(List values);

    public abstract String storageName(String separator);

    public List items() {
        return m_items;
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder(m_prefix);
        for (int i = 0; i < m_items.size(); i++) {
            if (i > 0) {
                sb.append(ITEM_SEPARATOR);
            }
            sb.append(String.join(VALUE_SEPARATOR, (List<String>) toValues(m_items.get(i))));
        }
        return sb.toString();
    }

    @Override
    public void decode(String data) {
        m_items.clear();
        String body = data.startsWith(m_prefix) ? data.substring(m_prefix.length()) : data;
        if (!body.isEmpty()) {
            for (String item : body.split(Pattern.quote(ITEM_SEPARATOR), -1)) {
                m_items.add(createItem(new ArrayList(Arrays.asList(item.split(Pattern.quote(VALUE_SEPARATOR), -1)))));
            }
        }
        Logger.log(storageName(", ") + " loaded " + m_items.size() + " items", true);
    }
}
