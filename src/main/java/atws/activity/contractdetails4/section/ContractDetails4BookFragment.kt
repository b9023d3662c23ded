/*
 * Embeds the book trader inside a contract details section. The fragment inflates the book trader
 * layout, hides its toolbars and hands the view to a BookPresenter. The presenter is built on this
 * fragment's subscription, cast to a BookTraderContext. BookSubscription is created from the
 * record's conidExch and registers itself with the parent activity under the fragment's carousel
 * index. It subscribes and starts the book trader when subscribed, and unsubscribes it before base
 * teardown. Attach and detach are forwarded to the presenter, and attaching may stop the book
 * trader when the default account does not match the order rules.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import common.StringUtils

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import atws.activity.base.ActivityCallbacks
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.booktrader.BookTraderContext
import atws.shared.app.AppAccountManager

import app.order.ui.BookTraderBaseActivity

import utils.OptionalValue

/**
 * Handles book trader widget displayed in contract details.
 */
class ContractDetails4BookFragment : ContractDetails4BaseFragment<ContractDetails4BookFragment.BookSubscription>(), bookview.BookView {

  /**
   * Set only in createViewGuarded, so it stays null until the view exists; every use goes through
   * a safe call.
   */
  private var bookPresenter: bookview.BookPresenter? = null

  override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val topView = inflater.inflate(R.layout.bto_book_trader_main, container, false)
    // The presenter receives the same subscription that getOrCreateSubscription2 returns, cast to
    // BookTraderContext, so both share one book trader state.
    bookPresenter = bookview.BookPresenter(this, topView, inflater, getOrCreateSubscription2() as BookTraderContext?)
    return topView
  }

  override fun isStandalone(): Boolean = false

  override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedGuarded(view, savedInstanceState)

    // The layout's own toolbars are hidden here; if either id is missing from the layout, the safe
    // call skips it.
    view.findViewById<View>(R.id.toolBar)?.visibility = View.GONE
    view.findViewById<View>(R.id.toolBarLayout)?.visibility = View.GONE
  }

  override fun processNewIntent(intent: Intent) {
    // New intents go to the subscription registry rather than being handled by this fragment.
    subscriptionRegistry.onNewIntent(intent)
  }

  /**
   * Uses the host Activity's intent.
   */
  override fun getIntent(): Intent? {
    // Returns null while the fragment is not attached to an activity.
    return activity?.intent
  }

  override fun closeBook() {
  }

  override fun createSubscription(
      key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsModel,
      vararg extraData: Any?
  ): BookSubscription {
    // The subscription is keyed by the contract record's conidExch, so each contract gets its own
    // book.
    return BookSubscription(key, fragLogic, contractDetailsData.record().conidExch())
  }

  override fun onTabChanged(newTabPosition: Int) {
    bookPresenter?.onTabChanged(newTabPosition)
  }

  class BookSubscription(
      key: BaseSubscription.SubscriptionKey,
      fragLogic: ContractDetails4SectionFragLogic,
      conidEx: String
  ) : BookTraderBaseActivity(key, conidEx) {

    init {
      val subscriptionManager = fragLogic.parentActivity
      // Without a parent activity the subscription is never registered; only a warning is logged.
      if (subscriptionManager != null) {
        subscriptionManager.addSubscription(this, fragLogic.carouselIndex)
      } else {
        logger().warning(".constructor can't register subscription. CD subscription manager was not found")
      }
    }

    override fun detachFragment(fragment: ActivityCallbacks) {
      super.detachFragment(fragment)

      (fragment as? ContractDetails4BookFragment)?.let {
        it.bookPresenter?.onDetached()
      }
    }

    override fun getBookView(): bookview.BookView? {
      // The attached fragment doubles as the book view.
      return fragment() as bookview.BookView?
    }

    override fun attachFragment(fragment: ActivityCallbacks) {
      super.attachFragment(fragment)
      // stops the book trader when the default account differs from the account of the order rules
      AppAccountManager.instance().ifPresent { accountManager ->
        if (isActive()) {
          // The book trader is also stopped when there is no default account. Example: default
          // account A with order defaults account B stops it, as does a null default account.
          // Equal accounts leave it running.
          val orderRulesResponse = getOrderRules()
          val acctData = accountManager.getDefaultAccountData(OptionalValue.ofNullable(orderRulesResponse))
          if (acctData.account() != null) {
            if (!StringUtils.areEqual(acctData.account(), orderRulesResponse?.orderDefaults()?.account())) {
              stopBookTrader()
            }
          } else {
            stopBookTrader()
          }
        }
      }

      (fragment as? ContractDetails4BookFragment)?.let {
        it.bookPresenter?.onAttached()
      }
    }

    override fun onSubscribe() {
      super.onSubscribe()
      // The book trader is subscribed before it is started.
      subscribeBookTrader()
      startBookTrader()
    }

    override fun onUnsubscribe() {
      // Teardown runs in the reverse order of onSubscribe: the book trader is unsubscribed before
      // the base subscription.
      unsubscribeBookTrader()
      super.onUnsubscribe()
    }

    override fun loggerName(): String = "ContractDetails4BookSubscription"
  }
}
