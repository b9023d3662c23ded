/*
 * Hosts the screener criteria fragment in an activity without bottom navigation. It is started for
 * a result, with the criteria in its extras. The same extras seed both the fragment and the view
 * model's saved state. The search button starts loading through the view model, first moving focus
 * to the search bar if it lacks focus. Saving instance state also asks the view model to save its
 * state.
 */
package atws.activity.screenersv2.criteria

import atws.app.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity
import screenercriteria.ScreenerCriteria
import screenercriteria.ScreenerCriteriaViewModel

class ScreenerCriteriaActivity : FragmentHostActivity() {
  lateinit var viewModel: ScreenerCriteriaViewModel

  override fun showsBottomNavigation(): Boolean = false

  override fun onCreateContent(savedInstanceState: Bundle?) {
    containerType = BaseActivity.ContainerType.COORDINATOR_LAYOUT
    super.onCreateContent(savedInstanceState)

    // SavedStateViewModelFactory uses intent.extras as default arguments, and the provider returns
    // the same instance after a configuration change.
    viewModel = ViewModelProvider(this, SavedStateViewModelFactory(application, this, intent.extras)).get(ScreenerCriteriaViewModel::class.java)

    val searchLayout = contentView.findViewById<View>(R.id.layoutScreenerSearchBar)
    contentView.findViewById<Button>(R.id.btnScreenerSearch).setOnClickListener { onSearchClicked(searchLayout, this) }
  }

  override fun createMainFragment(): ScreenerCriteriaFragment = ScreenerCriteriaFragment.newInstance(intent.extras)

  override fun hasCustomHeader(): Boolean = true

  override fun supportsTooltips(): Boolean = true

  override fun showsNavigationIcon(): Boolean = true

  override fun onSaveCustomState(outState: Bundle?) {
    super.onSaveCustomState(outState)

    // viewModel is lateinit, so this relies on onCreateContent having run first.
    viewModel.actions.saveState()
  }

  override fun isImpactApp(): Boolean = false

  override fun getHeaderLayoutRes(): Int = R.layout.screener_criteria_activity_header

  override fun onNavMenuClick(view: View?) = onBackPressed()

  override fun isAdjustResize(): Boolean = true

  private fun onSearchClicked(searchLayout: View, activity: ScreenerCriteriaActivity) {
    if (searchLayout.hasFocus()) {
      activity.viewModel.actions.startLoading()
    } else {
      // Search only once the search bar has taken the focus
      searchLayout.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(searchLayout, activity, v, hasFocus) }
      searchLayout.requestFocus()
    }
  }

  private fun onSearchFocusChanged(searchLayout: View, activity: ScreenerCriteriaActivity, v: View, hasFocus: Boolean) {
    searchLayout.onFocusChangeListener = null

    activity.viewModel.actions.startLoading()
  }

  companion object {
    /**
     * The launcher receives the activity's result. The transparent flag only adds one extra, so
     * without it the intent carries just the criteria.
     */
    fun start(context: Context, launcher: ActivityResultLauncher<Intent>, params: ScreenerCriteria, transparent: Boolean) {
      val intent = Intent(context, ScreenerCriteriaActivity::class.java)
      if (transparent) intent.putExtra("atws.activity.transparent", true)

      intent.putExtra("SCREENER_CRITERIA_SELECTOR_PARAMS", params)
      launcher.launch(intent)
    }
  }
}
