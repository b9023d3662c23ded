/*
 * Callbacks for a section wrapper being shown or hidden, with whether to animate.
 */
package atws.activity.contractdetails2;

public interface SectionWrapperListener {
    void onSectionShown(String id, BaseCdSectionWrapper wrapperView, boolean animate);

    void onSectionHidden(String sectionId, BaseCdSectionWrapper wrapper, boolean animate);
}
