package atws.activity.contractdetails4;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;

import contractdetails.ContractDetailsData;

/**
 * A fixed set of contract details sections that another screen shows in place (the light
 * contract details page, ContractDetails4LightFragment): its key in the fragment's arguments is
 * the constant's name.
 */
public enum ContractDetails4LightDescriptor {
    /** The bond's description inside the order ticket. */
    BOND("bond",
            ContractDetails4SectionDescriptor.BOND_GENERAL,
            ContractDetails4SectionDescriptor.BOND_DESCRIPTION,
            ContractDetails4SectionDescriptor.BOND_CHARACTERISTICS,
            ContractDetails4SectionDescriptor.BOND_NEXT_OPTION);

    public static final String KEY = "cd4_light_key";

    private final String m_codeName;
    private final List<ContractDetails4SectionDescriptor> m_sections;

    ContractDetails4LightDescriptor(String codeName, ContractDetails4SectionDescriptor... sections) {
        m_codeName = codeName;
        m_sections = Collections.unmodifiableList(Arrays.asList(sections));
    }

    public String codeName() {
        return m_codeName;
    }

    /** The sections the page shows, in this order. */
    public List<ContractDetails4SectionDescriptor> getSections() {
        return m_sections;
    }

    /** The light page for the contract of the model, with the arguments a contract details page reads. */
    public Fragment createFragment(ContractDetailsModel model) {
        Bundle args = new Bundle();
        args.putString(KEY, name());
        ContractDetailsData data = model.getData();
        if (data != null) {
            args.putParcelable(ContractDetailsData.EXTRA, data);
            args.putString("atws.activity.conidExchange", data.conidExch());
            args.putString("atws.activity.legs.position", data.legsPosition());
        }
        ContractDetails4LightFragment fragment = new ContractDetails4LightFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
