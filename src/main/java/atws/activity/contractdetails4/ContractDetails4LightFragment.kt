/*
 * Shows a fixed list of contract-detail sections chosen by the cd4_light_key argument, which names
 * a ContractDetails4LightDescriptor constant. Attach resolves the descriptor, onCreateGuarded
 * copies its section list, and the view supplies a LinearLayout styled with dividers. When a
 * record loads, each section not already present under its tag is created as a child fragment,
 * given a bundle built from the record and contract data, and added in one transaction that
 * commits at once. A repeat of the same record key adds nothing. Account selection is passed on to
 * the child fragments.
 */
package atws.activity.contractdetails4

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import account.Account
import account.AccountSelectionListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.RecordUtils
import atws.util.AppUiUtil
import control.FieldFilter
import control.Record
import utils.ValuePair

/**
 * Contract details fragment showing the fixed set of sections given by a [ContractDetails4LightDescriptor].
 */
class ContractDetails4LightFragment() : ContractDetails4BaseFragment<ContractDetailsFragment4Subscription>(), AccountSelectionListener {
  /**
   * A key corresponding to a specific screen layout (set of sections).
   */
  private var lightDescriptor: ContractDetails4LightDescriptor? = null
  /**
   * Copied from the descriptor in onCreateGuarded; null if there is no descriptor.
   */
  private var sections: List<ContractDetails4SectionDescriptor>? = null
  /**
   * Together with lastRecordKey, this guards onRecordLoaded; it is reset in onCreateGuarded so the
   * first record after creation adds sections.
   */
  private var sectionsLoaded: Boolean = false
  private var lastRecordKey: String? = null
  /**
   * Cached lookup of the sections layout, cleared with the root view so that a new view is looked
   * up again.
   */
  private var sectionsContainer: ViewGroup? = null

  override fun onAttach(context: Context) {
    // A missing key throws, and valueOf also throws IllegalArgumentException for an unknown name.
    // This must be set before super.onAttach because createSubscriptionKey2 dereferences
    // lightDescriptor with !!.
    val key = requireArguments().getString("cd4_light_key")
      ?: throw IllegalArgumentException("Mandatory param cd4_light_key was not found")

    lightDescriptor = ContractDetails4LightDescriptor.valueOf(key)

    super.onAttach(context)
  }

  override fun createSubscriptionKey2(
    className: String,
    parentKey: BaseSubscription.SubscriptionKey?,
    counter: Int
  ): BaseSubscription.SubscriptionKey {
    // Example: class name X and a descriptor whose codeName is Y give X_Y, and the base class then
    // appends the instance id.
    return super.createSubscriptionKey2(
      className + "_" + lightDescriptor!!.codeName(), parentKey, counter
    )
  }

  override fun onCreateGuarded(savedInstanceState: Bundle?) {
    super.onCreateGuarded(savedInstanceState)
    sections = lightDescriptor?.getSections()
    sectionsLoaded = false
  }

  override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.contract_details_sections_content2, container, false)
    val sectionsRoot = view.findViewById<LinearLayout>(R.id.cd_sections_content)

    // Dividers are drawn only between sections, not before the first or after the last, and they
    // are inset by the dimension padding.
    sectionsRoot.dividerDrawable = AppCompatResources.getDrawable(view.context, R.drawable.divider_v2)
    sectionsRoot.dividerPadding = ResourceStrings.getDimensionPixelSize(R.dimen.cdSectionDividerHorzPad)
    sectionsRoot.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

    return view
  }

  override fun clearRootView() {
    sectionsContainer = null
    super.clearRootView()
  }

  override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedGuarded(view, savedInstanceState)

    updateDividers(defaultTabIndex)
  }

  override fun createSubscription(
    key: BaseSubscription.SubscriptionKey,
    fragLogic: ContractDetails4SectionFragLogic,
    contractDetailsData: ContractDetailsModel,
    vararg extraData: Any?
  ): ContractDetailsFragment4Subscription {
    return ContractDetailsFragment4Subscription(key, fragLogic, contractDetailsData)
  }

  override fun accountSelected(account: Account) {
    AppUiUtil.notifyAccountSelected(getChildFragmentManager(), account)
  }

  override fun loggerName(): String {
    return "ContractDetails4LightFragment"
  }

  override fun onRecordLoaded(record: Record, fieldFilter: FieldFilter?) {
    val key = record.getSnapshotKeys()
    // Sections are added once per record key
    if (isDestroyed || sectionsLoaded && StringUtils.areEqual(key, lastRecordKey)) {
      return
    }
    sectionsLoaded = true
    lastRecordKey = key

    val fm = getChildFragmentManager()
    val transaction = fm.beginTransaction()

    // If lightDescriptor is null, nothing is added and the empty transaction is not committed.
    sections?.takeIf { lightDescriptor != null }?.forEach { section ->
      val tag = section.fragmentTag()
      // Sections are looked up by tag, so fragments already held by the child fragment manager,
      // including ones added for an earlier record, are kept and not added twice.
      val fragment = fm.findFragmentByTag(tag)

      if (fragment == null) {
        val newFragment = section.createFragment()
        // Missing counter or carousel index arguments default to Int.MAX_VALUE.
        newFragment.arguments = ContractDetails4SectionDescriptor.prepareFragmentBundle(
          section,
          record,
          sectionLogic.contractDetailsData,
          ContractDetails4SectionDescriptor.SectionPosition.MAIN,
          requireArguments().getInt("atws.intent.counter", Int.MAX_VALUE),
          requireArguments().getInt("atws.activity.contractdetails4.carousel_idx", Int.MAX_VALUE)

        )

        transaction.add(R.id.cd_sections_content, newFragment, tag)
      }
    }

    if (!transaction.isEmpty()) {
      // commitNow applies the additions synchronously, so the sections exist when this method
      // returns; an empty transaction is never committed.
      transaction.commitNow()
    }
  }

  /**
   * Looks up and caches the container on the first call. Margins are applied through RecordUtils,
   * and a layout pass is requested only when applyMargins returns true.
   */
  fun updateDividers(defaultTabIndex: Int?) {
    if (sectionsContainer == null) {
      val view = findViewById(R.id.cd_sections_content)
      if (view is ViewGroup) {
        sectionsContainer = view
      }
    }

    val container = sectionsContainer
    if (container != null && RecordUtils.applyMargins(
        container,
        ValuePair(null, null),
        ValuePair(null, defaultTabIndex)
      )
    ) {
      container.requestLayout()
    }
  }
}
