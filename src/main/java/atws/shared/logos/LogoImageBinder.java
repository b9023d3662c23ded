package atws.shared.logos;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.contract.SecurityType;

/**
 * Shows a contract's company logo in an image view of a list row. The logo comes from the logo
 * loader's store at once when it is there, else it is asked for and shown when it arrives, unless
 * the view was bound to another contract meanwhile (rows are reused).
 */
public class LogoImageBinder {
    private final Context m_context;
    private final boolean m_keepSpaceWithoutLogo;

    /**
     * @param keepSpaceWithoutLogo true: a row without a logo keeps the (empty) image's space;
     *                             false: the image view is gone until a logo shows.
     */
    public LogoImageBinder(Context context, boolean keepSpaceWithoutLogo) {
        m_context = context;
        m_keepSpaceWithoutLogo = keepSpaceWithoutLogo;
    }

    public Context context() {
        return m_context;
    }

    /**
     * @param bindingId the id of this binding (callers pass the view's identity); a logo that
     *                  arrives for an older binding of the same view is dropped.
     */
    public void bind(ImageView view, int conid, SecurityType secType, String bindingId) {
        final String tag = bindingId + ":" + conid;
        view.setTag(tag);
        if (secType != null && !CompanyLogoManager.isSupported(secType)) {
            show(view, null);
            return;
        }
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        CompanyLogoManager.CompanyLogoType type = CompanyLogoManager.CompanyLogoType.MARK_SMALL;
        Bitmap cached = loader.loadLogoBitmap(conid, type);
        if (cached != null) {
            show(view, cached);
            return;
        }
        show(view, null);
        loader.requestLogoById(conid, type, CompanyLogoLoader.getLogoId(), bitmap -> {
            if (tag.equals(view.getTag())) {
                show(view, bitmap);
            }
        });
    }

    private void show(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        view.setVisibility(bitmap != null ? View.VISIBLE : (m_keepSpaceWithoutLogo ? View.INVISIBLE : View.GONE));
    }
}
