/*
 * Lazily reads a serialized section config from a bundle and exposes its code name as the section
 * title, or null when there is no config.
 */
package app.details.views;

import android.os.Bundle;

import atws.impact.contractdetails3.config.SectionConfig;

public final class SectionDescriptorHolder {
    public final Bundle bundle;
    public SectionConfig cachedDescriptor;

    public SectionDescriptorHolder(Bundle bundle) {
        this.bundle = bundle;
    }


    /**
     * Caches the config after the first successful read. A null bundle or a missing entry caches
     * null, so the bundle is read again on each call.
     */
    public final SectionConfig getSectionDescriptor() {
        SectionConfig sectionDescriptor = cachedDescriptor;
        if (sectionDescriptor != null) {
            return sectionDescriptor;
        }
        Bundle bundle = this.bundle;
        SectionConfig cd = bundle != null ? (SectionConfig) bundle.getSerializable("impact.contractdetails.sectionDescriptor") : null;
       return cachedDescriptor = cd;

    }


    public final String getSectionTitle() {
        SectionConfig sectionDescriptor = getSectionDescriptor();
        if (sectionDescriptor != null) {
            return sectionDescriptor.getCodeName();
        }
        return null;
    }
}
