package intro;

import atws.shared.persistent.StorageBase;

import java.util.Collections;
import java.util.List;

/**
 * The ids of the new intros (what is new in this version) that the device knows, in order; saved
 * with the shared storage.
 */
public class NewIntroStore extends StorageBase {

    public NewIntroStore() {
        super("");
    }

    public void setItems(List ids) {
        items().clear();
        items().addAll(ids);
    }

    /** Adds the ids that the store doesn't hold yet. */
    public void update(List ids) {
        for (Object id : ids) {
            if (!items().contains(id)) {
                items().add(id);
            }
        }
    }

    @Override
    public List toValues(Object item) {
        return Collections.singletonList(String.valueOf(item));
    }

    @Override
    public Object createItem(List values) {
        return values.get(0);
    }

    @Override
    public String storageName(String separator) {
        return "NewIntroStore";
    }
}
