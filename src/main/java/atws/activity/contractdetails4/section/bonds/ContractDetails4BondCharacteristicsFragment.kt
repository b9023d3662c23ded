/*
 * Shows bond characteristics as a wrapped flow of small views, one for each field in
 * getCharacteristicFields. onViewCreatedGuarded inflates a view per field, adds it to both the
 * container and the Flow helper, and records it in fieldViews. onRecordLoaded, also reached
 * through onRecordChanged, looks up each field's view and either shows the value as the label or
 * shows the label resource with a filled or outlined chip. A field without a value is hidden, and
 * the whole section can be hidden when no field has a value.
 */
package atws.activity.contractdetails4.section.bonds

import atws.app.R
import resources.ResourceStrings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout

import atws.activity.contractdetails.BondDataField
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription

import control.FieldFilter
import control.Record

import subscription.SectionSubscription as ContractDetails4Subscription

/**
 * Bonds - 'CHARACTERISTICS' section.
 * See [getCharacteristicFields]
 */
open class ContractDetails4BondCharacteristicsFragment : ContractDetails4BaseFragment<ContractDetails4Subscription>() {

    lateinit var characteristicsFlow: Flow

    lateinit var characteristicsContainer: ConstraintLayout

    /**
     * Keyed by field and filled only in onViewCreatedGuarded; fields with no entry here are
     * skipped on record updates.
     */
    val fieldViews = mutableMapOf<BondDataField, View>()

    override fun onRecordChanged(record: Record) {
        onRecordLoaded(record, null)
    }

    override fun onRecordLoaded(record: Record, fieldFilter: FieldFilter?) {
        val fields = getCharacteristicFields()
        // Holds the record's bond data object, not a boolean; when it is null every field is
        // treated as having no value.
        val hasValue = record.bondData
        fields.forEach { field ->
            val view = fieldViews[field] ?: return@forEach
            val value = if (hasValue != null) field.value(record) else null
            // Fields that use their value as a label show only text; the others show a fixed label
            // plus a chip icon.
            val hasLabePlaceholder = field.useValueAsLabel()
            // Update label
            view.findViewById<TextView>(R.id.label)?.let { label ->
                if (hasLabePlaceholder) label.text = value
                else label.setText(field.labelResourceId())
            }
            // Update image
            view.findViewById<ImageView>(R.id.image)?.let { image ->
                if (hasLabePlaceholder) {
                    image.visibility = View.GONE
                } else {
                    image.visibility = View.VISIBLE
                    // The chip is filled only when the value parses as true, ignoring case; for
                    // example "true" gives the filled chip, while "false" or "Y" give the outline.
                    image.setImageResource(if (value.toBoolean()) R.drawable.ic_small_filled_chip else R.drawable.ic_small_outline_chip)
                }
            }
            // Only a null value hides the view; an empty string keeps it visible.
            view.visibility = if (value != null) View.VISIBLE else View.GONE
        }
        if (hidesWhenEmpty()) {
            // Each field's value is computed again here; the section stays visible only when bond
            // data exists and at least one field has a non-null value.
            requireView().visibility = if (hasValue != null && fields.any { field -> field.value(record) != null }) View.VISIBLE else View.GONE
        }
    }

    open fun hidesWhenEmpty(): Boolean = false

    @StringRes
    open fun getTitleResId(): Int = R.string.CHARACTERISTICS

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.contract_details_4_0_bond_section_characteristics, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The title comes from getTitleResId, which subclasses can override.
        view.requireViewById<TextView>(R.id.sectionTitle).text = ResourceStrings.getString(getTitleResId())
        characteristicsContainer = view.requireViewById(R.id.featuresContainer)
        characteristicsFlow = view.requireViewById(R.id.featuresFlow)

        getCharacteristicFields().forEach { field ->
            val characteristicView = LayoutInflater.from(view.context).inflate(R.layout.contract_details_4_0_bond_characteristic, characteristicsContainer, false)
            // Flow refers to its children by id, so each inflated view needs its own id before
            // being added to the Flow.
            characteristicView.id = View.generateViewId()
            // The view is inflated without attaching, then added to the container; Flow only
            // arranges views that are children of the same ConstraintLayout.
            characteristicsContainer.addView(characteristicView)
            characteristicsFlow.addView(characteristicView)
            fieldViews[field] = characteristicView
        }
    }

    /**
     * Overrides must return the same fields on every call, since views created here are later
     * looked up by field.
     */
    open fun getCharacteristicFields() = BondDataField.CONTRACT_DETAILS_4_FEATURES

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsModel, vararg extraData: Any?): ContractDetails4Subscription {
        return ContractDetails4Subscription(key, fragLogic, contractDetailsData, fragLogic.requireSectionDescriptor())
    }
}
