/*
 * Concrete homepage fragment that adds only its fragment name and a fixed toolbar icon to the
 * base.
 */
package atws.impact.homepage;

public final class ImpactHomepageFragment extends BaseImpactHomepageFragment {

    @Override
    public String getFragmentName() { return "ImpactHomepageFragment"; }

    @Override
    public int getToolbarIconResId() {
        return 2131625354;
    }
}
