/*
 * Holds the settings for one contract-details section as an immutable, serializable value. The
 * static create method builds one from three sources: a screener criteria entry, the section
 * descriptor resolved from that entry's code name for the given security type, and a section
 * position. It returns null when the criteria is disabled or the descriptor has no fragment class
 * for that security type. Help url, title and label are copied out of the criteria's help info at
 * construction. The position is kept as its enum name, and getPosition turns it back into the enum
 * with valueOf.
 */
package atws.impact.contractdetails3.config;

import common.StringUtils;

import app.contract.SecurityType;

import atws.shared.persistent.ScreenerCriteriaStore;
import atws.shared.web.WebAppContext;

import control.Record;

import java.io.Serializable;

import utils.ValuePair;

/**
 * Every field is public and final, so a config never changes once the constructor returns.
 */
public class SectionConfig implements Serializable {

    public final Class m_fragmentClass;
    public final boolean m_expanded;
    public final int m_layoutResId;
    public final String m_helpUrl;
    public final String m_helpTitle;
    public final String m_helpLabel;
    public final String m_codeName;
    /**
     * Enum constant name of the section position, stored as a string; getPosition rebuilds the
     * enum from it with valueOf, which throws IllegalArgumentException for a name that matches no
     * constant.
     */
    public final String m_positionName;
    public final boolean m_showHeader;
    public final String m_title;
    public final String m_showMoreLinkTitle;
    /**
     * Record id copied from the record at creation; it only leaves this class through the link
     * spec built by buildLinkSpec.
     */
    public final String m_recordId;
    public final ValuePair m_sideMargins;
    public final int m_topMargin;
    public final boolean m_needBottomSeparator;
    /**
     * A boxed Integer taken from the position, so unlike the int margins it can hold null.
     */
    public final Integer m_specificContainerId;

    /**
     * The criteria must be non-null because its code name and help info are read at once; every
     * other argument is stored exactly as given.
     */
    public SectionConfig(ScreenerCriteriaStore criteria, Class fragmentClass, boolean expanded, String title, String showMoreLinkTitle, int layoutResId, boolean showHeader, String recordId, ValuePair sideMargins, int topMargin, boolean needBottomSeparator, Integer specificContainerId, String positionName) {
        m_codeName = criteria.getCodeName();
        ScreenerCriteriaStore.HelpInfo helpInfo = criteria.getHelpInfo();
        // Without help info all three help fields stay null, and buildLinkSpec then hands a null
        // url and title to the link spec.
        if (helpInfo != null) {
            m_helpUrl = helpInfo.getUrl();
            m_helpTitle = helpInfo.getTitle();
            m_helpLabel = helpInfo.getLabel();
        } else {
            m_helpUrl = null;
            m_helpTitle = null;
            m_helpLabel = null;
        }

        m_fragmentClass = fragmentClass;
        m_expanded = expanded;
        m_title = title;
        m_showMoreLinkTitle = showMoreLinkTitle;
        m_layoutResId = layoutResId;
        m_showHeader = showHeader;
        m_recordId = recordId;
        m_sideMargins = sideMargins;
        m_topMargin = topMargin;
        m_needBottomSeparator = needBottomSeparator;
        m_specificContainerId = specificContainerId;
        m_positionName = positionName;
    }

    /**
     * Callers must handle a null result: it comes back for a disabled criteria, and for a security
     * type the descriptor has no fragment class for.
     */
    public static SectionConfig create(ScreenerCriteriaStore criteria, Record record, SecurityType securityType, ContractDetails3SectionDescriptor.SectionPosition position) {
        if (!criteria.isEnabled()) {
            return null;
        }
        ContractDetails3SectionDescriptor descriptor = ContractDetails3SectionDescriptor.resolveByCodeName(criteria.getCodeName());
        String criteriaTitle = criteria.getTitle();
        Class fragmentClass = descriptor.fragmentClass(securityType);
        // The descriptor's custom title wins over the title of the criteria
        String title = StringUtils.isNotEmpty(descriptor.customTitle()) ? descriptor.customTitle() : criteriaTitle;
        // Checked only after the title is computed; a null fragment class drops the whole section
        // rather than building a config without one.
        if (fragmentClass == null) {
            return null;
        }

        // Expanded state and help come from the criteria, fragment class and layout depend on the
        // security type, the record supplies only its id, and the remaining look comes from the
        // descriptor.
        return new SectionConfig(criteria, fragmentClass, criteria.isExpanded(), title, descriptor.showMoreLinkTitle(), descriptor.layoutResId(securityType), descriptor.showHeader(), record.getRecordId(), descriptor.sideMargins(), descriptor.topMargin(), descriptor.needBottomSeparator(), position.specificContainerId(), position.name());
    }

    public Class getFragmentClass() {
        return m_fragmentClass;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public int getLayoutResId() {
        return m_layoutResId;
    }

    public String getShowMoreLinkTitle() {
        return m_showMoreLinkTitle;
    }

    public String getHelpLabel() {
        return m_helpLabel;
    }

    public boolean needBottomSeparator() {
        return m_needBottomSeparator;
    }

    /**
     * Builds a new WebAppContext on every call from the help url, the help title and the record
     * id.
     */
    public WebAppContext buildLinkSpec() {
        WebAppContext spec = new WebAppContext();
        spec.setUrl(m_helpUrl);
        spec.setTitle(m_helpTitle);
        spec.setRecordId(m_recordId);
        return spec;
    }

    public String getCodeName() {
        return m_codeName;
    }

    public ContractDetails3SectionDescriptor.SectionPosition getPosition() {
        return ContractDetails3SectionDescriptor.SectionPosition.valueOf(m_positionName);
    }

    public boolean isShowHeader() {
        return m_showHeader;
    }

    public ValuePair getSideMargins() {
        return m_sideMargins;
    }

    public Integer getSpecificContainerId() {
        return m_specificContainerId;
    }

    public String getTitle() {
        return m_title;
    }

    public int getTopMargin() {
        return m_topMargin;
    }
}
