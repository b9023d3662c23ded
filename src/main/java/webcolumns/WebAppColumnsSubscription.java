package webcolumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.LayoutType;
import atws.shared.ui.table.TableLayout;
import melneno.WebDrivenCommand;
import melneno.WebDrivenData;

/**
 * The columns chooser page (columns.html) of one table layout: the page gets the layout, its type,
 * its columns (descriptor ids) and the security type it is for; when the user saves, it sends
 * "columns" with the chosen descriptor ids, which become the layout's columns and are stored.
 */
public class WebAppColumnsSubscription extends WebDrivenSubscription {
    private String m_layoutId;
    private String m_layoutType;
    private String m_secType;

    public WebAppColumnsSubscription(SubscriptionKey key) {
        super(key);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.COLUMNS;
    }

    @Override
    public String getHtmlFileName() {
        return "columns.html";
    }

    public void setLayout(String layoutId, String layoutType) {
        m_layoutId = layoutId;
        m_layoutType = layoutType;
    }

    public void setSecType(String secType) {
        m_secType = secType;
    }

    /** The page knows which layout it edits. */
    public boolean isInitialized() {
        return m_layoutId != null && m_layoutType != null;
    }

    public TableLayout layout() {
        BaseLayoutManager manager = BaseLayoutManager.getInstance();
        return manager != null && isInitialized() ? manager.getLayout(m_layoutType, m_layoutId) : null;
    }

    @Override
    public WebDrivenData createInitData() {
        return new WebDrivenData() {
            @Override
            public void fillJson(JSONObject json) throws JSONException {
                json.put("layoutId", m_layoutId);
                json.put("layoutType", m_layoutType);
                json.put("secType", m_secType);
                JSONArray columns = new JSONArray();
                TableLayout layout = layout();
                if (layout != null) {
                    for (ColumnSpec column : layout.getPrimaryColumns()) {
                        columns.put(column.getWebAppKey());
                    }
                }
                json.put("columns", columns);
            }
        };
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        if ("columns".equals(action)) {
            JSONObject data = message.optJSONObject("data");
            saveColumns(data != null ? data.optJSONArray("columns") : null);
            return null;
        }
        return super.handleAction(message, action);
    }

    /** The chosen columns (descriptor ids, in order) become the layout's columns; unknown ids are left out. */
    public void saveColumns(JSONArray ids) {
        TableLayout layout = layout();
        if (layout == null || ids == null) {
            logger().err(".saveColumns no layout " + m_layoutType + "/" + m_layoutId + " or no columns");
            return;
        }
        LayoutType type = LayoutType.forName(m_layoutType);
        List<ColumnSpec> columns = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            ColumnSpec column = BaseLayoutManager.getInstance().createColumn(ids.optString(i, null), type);
            if (column != null) {
                columns.add(column);
            }
        }
        layout.setPrimaryColumns(columns);
        PersistentState storage = UserPersistentStorage.instance();
        if (storage != null) {
            storage.invalidate();
        }
    }
}
