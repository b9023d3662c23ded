/*
 * Shows the option-chain settings as a bottom sheet, mixing preferences loaded from XML with two
 * custom cards that pick simple or detailed table columns. On attach it creates its settings logic
 * and keeps the enclosing ImpactOptionChainFragment, if there is one, to refresh options, open the
 * options wizard or recreate the activity after a setting changes. The sheet starts hidden and is
 * expanded shortly after a fresh creation, or at once after a restore; when the user hides it, the
 * fragment pops itself off the back stack. The column mode is stored as a code name in
 * PersistentSettings, and an empty stored value counts as simple.
 */
package atws.impact.options

import atws.app.R
import common.StringUtils
import logic.ImpactSettingLogic as ConfigMenuProvider
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.preference.Preference
import atws.impact.setting.BaseImpactSettingFragment
import atws.shared.persistent.PersistentSettings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import control.ControlRegistry

class ImpactOptionSettingFragment : BaseImpactSettingFragment() {
    private var chainFragment: ImpactOptionChainFragment? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var optionsChainToggle: View? = null
    private var optionsChainToggleRow: View? = null

    /**
     * Hiding the sheet by swipe or drag is what removes this fragment; the isDetached check stops
     * a late state change from popping the back stack once the fragment has left its host.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN && !isDetached) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun getLayoutResource(): Int = R.layout.impact_options_settings_bottom_sheet

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // chainFragment stays null when the parent is any other fragment, so every chainFragment
        // call below is then skipped.
        m_logic = ConfigMenuProvider(this)
        (parentFragment as? ImpactOptionChainFragment)?.let { chainFragment = it }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // The XML must be added before the listener is bound, because findPreference finds nothing
        // until the preference exists.
        addPreferencesFromResource(R.xml.impact_option_chain_settings)
        bindHideWeekliesPreference()
    }

    override fun onDestroyView() {
        // Unregistering here means the behavior of the destroyed view no longer reports state
        // changes to this fragment.
        bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        chainFragment = null
    }

    override fun onResume() {
        super.onResume()
        // The cards are bound again on each resume, so their checked state is read fresh from the
        // stored mode every time the sheet comes back.
        view?.let { bindColumnModeOptions(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With zero peek height and skipCollapsed, the sheet only moves between hidden and
        // expanded, and starting hidden lets the later expand slide it in.
        bottomSheetBehavior = BottomSheetBehavior.from(view).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
            peekHeight = 0
            skipCollapsed = true
            isHideable = true
            addBottomSheetCallback(bottomSheetCallback)
        }
        // A fresh sheet is expanded 30 ms after being laid out hidden, so it animates in; a
        // restored sheet is expanded directly.
        if (savedInstanceState == null) {
            view.postDelayed({ expandBottomSheet() }, 30)
        } else {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        optionsChainToggle = view.findViewById<View>(R.id.option_chain_wizard_toggle)
        optionsChainToggleRow = view.findViewById<View>(R.id.option_wizard_toggle_container)
        optionsChainToggle?.setOnClickListener { onChainToggleClicked(it) }
        refreshOptionsVisibility()
    }

    private fun expandBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onHideWeekliesChanged(preference: Preference, newValue: Any?): Boolean {
        // The stored flag is flipped rather than set from newValue; returning true lets the
        // preference keep the value it was given.
        PersistentSettings.instance.apply {
            isHideWeeklies = !isHideWeeklies
        }
        chainFragment?.refreshOptionsIfNeeded()
        return true
    }

    private fun onChainToggleClicked(view: View) {
        chainFragment?.openOptionsWizard()
    }

    private fun onSimpleColumnsSelected(
        simpleCard: View?,
        simpleRadio: RadioButton?,
        detailedCard: View?,
        detailedRadio: RadioButton?,
        clickedView: View
    ) {
        // Only a switch away from DETAILED does anything; if the stored mode is already SIMPLE,
        // empty or another value, the tap changes nothing and the activity is not recreated.
        val selected = PersistentSettings.instance.impactOptionsColumnMode
        if (ColumnMode.DETAILED.codeName() == selected) {
            PersistentSettings.instance.impactOptionsColumnMode = ColumnMode.SIMPLE.codeName()
            updateColumnModeSelection(simpleCard, simpleRadio, detailedCard, detailedRadio)
            chainFragment?.recreateActivity()
        }
    }

    private fun onDetailedColumnsSelected(
        detailedCard: View?,
        detailedRadio: RadioButton?,
        simpleCard: View?,
        simpleRadio: RadioButton?,
        clickedView: View
    ) {
        val selected = PersistentSettings.instance.impactOptionsColumnMode
        // As elsewhere, an empty stored mode counts as simple, so picking detailed from an unset
        // mode stores DETAILED and recreates the activity.
        if (StringUtils.isEmpty(selected) || ColumnMode.SIMPLE.codeName() == selected) {
            PersistentSettings.instance.impactOptionsColumnMode = ColumnMode.DETAILED.codeName()
            updateColumnModeSelection(detailedCard, detailedRadio, simpleCard, simpleRadio)
            chainFragment?.recreateActivity()
        }
    }

    private fun bindHideWeekliesPreference() {
        findPreference<Preference>("HIDE_WEEKLIES")?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onHideWeekliesChanged(preference, newValue)
            }
    }

    private fun bindColumnModeOptions(view: View) {
        val simpleCard = view.findViewById<View>(R.id.impact_option_columns_card_simple)
        val detailedCard = view.findViewById<View>(R.id.impact_option_columns_card_detailed)
        val simpleRadio = simpleCard?.findViewById<RadioButton>(R.id.drawer_option_item_radio_button)
        val detailedRadio = detailedCard?.findViewById<RadioButton>(R.id.drawer_option_item_radio_button)
        // The radios cannot take taps themselves, so a tap goes to the card's listener and the
        // radio only shows the state set by updateColumnModeSelection.
        simpleRadio?.isClickable = false
        detailedRadio?.isClickable = false

        // An empty stored mode counts as simple columns
        val selected = PersistentSettings.instance.impactOptionsColumnMode
        if (StringUtils.isEmpty(selected) || ColumnMode.SIMPLE.codeName() == selected) {
            updateColumnModeSelection(simpleCard, simpleRadio, detailedCard, detailedRadio)
        } else if (ColumnMode.DETAILED.codeName() == selected) {
            updateColumnModeSelection(detailedCard, detailedRadio, simpleCard, simpleRadio)
        }

        // Both cards use the same item layout, so the same child ids are filled with a different
        // icon, title and description.
        simpleCard?.let { card ->
            card.findViewById<ImageView>(R.id.drawer_option_item_image).setImageResource(R.drawable.ic_grid_simple)
            card.findViewById<TextView>(R.id.drawer_option_item_title).setText(R.string.SIMPLE_COLUMNS)
            card.findViewById<TextView>(R.id.drawer_option_item_description).setText(R.string.columns_simple_description)
            card.setOnClickListener { clickedView ->
                onSimpleColumnsSelected(card, simpleRadio, detailedCard, detailedRadio, clickedView)
            }
        }

        detailedCard?.let { card ->
            card.findViewById<ImageView>(R.id.drawer_option_item_image).setImageResource(R.drawable.ic_grid_detailed)
            card.findViewById<TextView>(R.id.drawer_option_item_title).setText(R.string.DETAILED_COLUMNS)
            card.findViewById<TextView>(R.id.drawer_option_item_description).setText(R.string.columns_detailed_description)
            card.setOnClickListener { clickedView ->
                onDetailedColumnsSelected(card, detailedRadio, simpleCard, simpleRadio, clickedView)
            }
        }
    }

    private fun updateColumnModeSelection(
        selectedCard: View?,
        selectedRadio: RadioButton?,
        otherCard: View?,
        otherRadio: RadioButton?
    ) {
        // The chosen pair is checked and activated and the other pair cleared, so at most one card
        // shows as selected.
        selectedRadio?.isChecked = true
        selectedCard?.isActivated = true
        otherRadio?.isChecked = false
        otherCard?.isActivated = false
    }

    private fun refreshOptionsVisibility() {
        val optionsPreference = findPreference<Preference>("DEFAULT_TO_OPTIONS_CHAIN")
        // The session flag is read only when the view is created, so the default-to-chain
        // preference and the wizard toggle keep that visibility for as long as the view exists.
        val showOptions = ControlRegistry.getInstance().sessionTracker.isOptionsChainEnabled
        optionsPreference?.isVisible = showOptions
        optionsChainToggleRow?.visibility = if (showOptions) View.VISIBLE else View.GONE
        optionsChainToggle?.visibility = if (showOptions) View.VISIBLE else View.GONE
    }

    private fun dismiss() {
        // Popping after state is saved would throw IllegalStateException, so in that case the
        // fragment stays on the back stack.
        if (!parentFragmentManager.isStateSaved) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * The stored column mode is compared with these strings, so changing one makes a value stored
     * earlier match neither mode.
     */
    enum class ColumnMode(private val m_codeName: String) {
        SIMPLE("SIMPLE"),
        DETAILED("DETAILED");

        fun codeName(): String = m_codeName
    }
}
