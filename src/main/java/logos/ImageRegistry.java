package logos;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The pictures that rows show by their key: the logo and name of a partner beside a partition's row,
 * the picture of an IA model (with its data, which the read-only partition screen is handed). An
 * entry is registered under its key when its data comes; a key with no entry shows no picture.
 */
public final class ImageRegistry {
    public static final ImageRegistry instance = new ImageRegistry();

    private final Map<String, ImageInfo> m_images = new ConcurrentHashMap<>();

    /** The picture registered under key; null when there is none. */
    public ImageInfo find(String key) {
        return key == null ? null : m_images.get(key);
    }

    public void register(String key, ImageInfo info) {
        m_images.put(key, info);
    }

    /** One picture: its name, where its image is, and the data it came with. */
    public static final class ImageInfo {
        private final String m_name;
        private final String m_imageUrl;
        private final JSONObject m_data;

        public ImageInfo(String name, String imageUrl, JSONObject data) {
            m_name = name;
            m_imageUrl = imageUrl;
            m_data = data != null ? data : new JSONObject();
        }

        public String getName() {
            return m_name;
        }

        public String getImageUrl() {
            return m_imageUrl;
        }

        public JSONObject getData() {
            return m_data;
        }
    }
}
