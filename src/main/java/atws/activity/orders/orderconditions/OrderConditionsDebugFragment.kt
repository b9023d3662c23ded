/*
 * Debug screen for trying out the order conditions screen. Four switches and two JSON text fields
 * write their values into the fragment's OrderConditionsSubscription2, and each time the view is
 * created its widgets are filled back from that subscription. Either submit button reads the
 * subscription, plus the time-in-force and contract fields straight from the view, into
 * OrderConditionsFragmentParams and starts OrderConditionsActivity in visual debug mode through
 * resultLauncher. The conditions JSON that comes back is stored in the subscription and shown
 * pretty-printed, so the second button can send it again.
 */
package atws.activity.orders.orderconditions

import atws.app.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.RequestCodes
import com.google.gson.GsonBuilder
import control.ControlRegistry
import utils.ViewInflater

class OrderConditionsDebugFragment : BaseFragment<OrderConditionsSubscription2>() {

    companion object {
        /**
         * Returns without launching if there is no current account or its accountId is null. The
         * switches map to parameters as follows: first is modify mode, second is list animations,
         * third is conditional cancellation, fourth is outside trading hours. Time in force and
         * contract id are read from their EditTexts at click time and are never stored in the
         * subscription.
         */
        fun onSubmitClicked(fragment: OrderConditionsDebugFragment, view: View, v: View) {
            val account = ControlRegistry.getInstance().currentAccount ?: return
            val selectedAccountOrAllocId = account.accountId ?: return

            OrderConditionsActivity.start(
                fragment.requireActivity(),
                fragment.resultLauncher,

                OrderConditionsFragmentParams(
                    orderConditionsMessageJson = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).firstInputText,
                    availableConditionListJson = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).secondInputText,
                    isConditionalCancellationAllowed = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isThirdSwitchOn,
                    isOutsideTradingHoursAllowed = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isFourthSwitchOn,
                    timeInForceTokenDisplayName = view.findViewById<EditText>(R.id.time_in_force).text.toString(),
                    useListAnimations = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isSecondSwitchOn,
                    isModifyMode = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isFirstSwitchOn,
                    selectedAccountOrAllocId = selectedAccountOrAllocId,
                    contractConidEx = view.findViewById<EditText>(R.id.contractConidEx).text.toString(),
                    cancelIfSupportedOrderTypeDisplayNames = listOf()
                ),
                visualDebugMode = true
            )
        }

        /**
         * Same as onSubmitClicked, except that the message JSON is the one stored from the last
         * activity result rather than the first text field. Nothing happens while that stored
         * message is blank.
         */
        fun onSubmitWithMessageClicked(fragment: OrderConditionsDebugFragment, view: View, v: View) {
            if ((fragment.getOrCreateSubscription() as OrderConditionsSubscription2).conditionsMessageJson.isBlank()) {
                return
            }
            val account = ControlRegistry.getInstance().currentAccount ?: return
            val selectedAccountOrAllocId = account.accountId ?: return

            OrderConditionsActivity.start(
                fragment.requireActivity(),
                fragment.resultLauncher,

                OrderConditionsFragmentParams(
                    orderConditionsMessageJson = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).conditionsMessageJson,
                    availableConditionListJson = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).secondInputText,
                    isConditionalCancellationAllowed = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isThirdSwitchOn,
                    isOutsideTradingHoursAllowed = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isFourthSwitchOn,
                    timeInForceTokenDisplayName = view.findViewById<EditText>(R.id.time_in_force).text.toString(),
                    useListAnimations = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isSecondSwitchOn,
                    isModifyMode = (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isFirstSwitchOn,
                    selectedAccountOrAllocId = selectedAccountOrAllocId,
                    contractConidEx = view.findViewById<EditText>(R.id.contractConidEx).text.toString(),
                    cancelIfSupportedOrderTypeDisplayNames = listOf()
                ),
                visualDebugMode = true
            )
        }

        /**
         * Acts only when the result code equals CONDITIONS_RESULT_CODE and the string extra is
         * present. Otherwise the stored message and the display stay as they were.
         */
        fun onConditionsResult(fragment: OrderConditionsDebugFragment, activityResult: ActivityResult) {
            if (activityResult.resultCode == RequestCodes.CONDITIONS_RESULT_CODE) {
                activityResult.data?.extras?.getString("atws.act.order.orderData.conditions.json")?.let {
                    (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).conditionsMessageJson = it
                    fragment.showConditionsMessage((fragment.getOrCreateSubscription() as OrderConditionsSubscription2).conditionsMessageJson)
                }
            }
        }

        /**
         * Each switch handler only records the new state. The value is read later, when a submit
         * button is clicked.
         */
        fun onFirstSwitchChanged(fragment: OrderConditionsDebugFragment, button: CompoundButton, isChecked: Boolean) {
            (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isFirstSwitchOn = isChecked
        }

        fun onSecondSwitchChanged(fragment: OrderConditionsDebugFragment, button: CompoundButton, isChecked: Boolean) {
            (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isSecondSwitchOn = isChecked
        }

        fun onThirdSwitchChanged(fragment: OrderConditionsDebugFragment, button: CompoundButton, isChecked: Boolean) {
            (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isThirdSwitchOn = isChecked
        }

        fun onFourthSwitchChanged(fragment: OrderConditionsDebugFragment, button: CompoundButton, isChecked: Boolean) {
            (fragment.getOrCreateSubscription() as OrderConditionsSubscription2).isFourthSwitchOn = isChecked
        }

        fun newInstance(): OrderConditionsDebugFragment {
            return OrderConditionsDebugFragment()
        }
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) = Unit

    /**
     * The launcher is registered in a property initializer, so registration happens while the
     * fragment is being constructed. The Activity Result API requires registration before the
     * fragment is started.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        onConditionsResult(this, activityResult)
    }

    override fun createViewGuarded(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.order_conditions_debug_layout, viewGroup, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val subscription = getOrCreateSubscription() as OrderConditionsSubscription2

        // Each switch is given its stored state before its listener is attached, so restoring the
        // state does not call back into the handler.
        view.findViewById<SwitchCompat>(R.id.first_switch).isChecked = subscription.isFirstSwitchOn
        view.findViewById<SwitchCompat>(R.id.first_switch).setOnCheckedChangeListener { buttonView, isChecked -> onFirstSwitchChanged(this, buttonView, isChecked) }

        view.findViewById<SwitchCompat>(R.id.second_switch).isChecked = subscription.isSecondSwitchOn
        view.findViewById<SwitchCompat>(R.id.second_switch).setOnCheckedChangeListener { buttonView, isChecked -> onSecondSwitchChanged(this, buttonView, isChecked) }

        view.findViewById<SwitchCompat>(R.id.third_switch).isChecked = subscription.isThirdSwitchOn
        view.findViewById<SwitchCompat>(R.id.third_switch).setOnCheckedChangeListener { buttonView, isChecked -> onThirdSwitchChanged(this, buttonView, isChecked) }

        view.findViewById<SwitchCompat>(R.id.fourth_switch).isChecked = subscription.isFourthSwitchOn
        view.findViewById<SwitchCompat>(R.id.fourth_switch).setOnCheckedChangeListener { buttonView, isChecked -> onFourthSwitchChanged(this, buttonView, isChecked) }

        // The text is set before the watcher is added, so restoring it does not write back into
        // the subscription. After that, every edit copies the whole field into the subscription.
        view.findViewById<EditText>(R.id.json_1).setText(subscription.firstInputText)
        view.findViewById<EditText>(R.id.json_1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                (getOrCreateSubscription() as OrderConditionsSubscription2).firstInputText = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        view.findViewById<EditText>(R.id.json_2).setText(subscription.secondInputText)
        view.findViewById<EditText>(R.id.json_2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                (getOrCreateSubscription() as OrderConditionsSubscription2).secondInputText = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        view.findViewById<Button>(R.id.submitButton).setOnClickListener { onSubmitClicked(this, view, it) }
        view.findViewById<Button>(R.id.submitWithMessageButton).setOnClickListener { onSubmitWithMessageClicked(this, view, it) }

        // Shows the last received conditions message again whenever the view is recreated.
        showConditionsMessage(subscription.conditionsMessageJson)
    }

    /**
     * Parses the JSON into OrderConditionsMessage and returns without changing the display if
     * parsing yields null. It then re-serializes with pretty printing and HTML escaping turned
     * off, so characters such as < and = appear literally in the TextView. If the fragment has no
     * view, nothing is shown.
     */
    private fun showConditionsMessage(conditionsMessageJson: String) {
        val conditionsMessage = ViewInflater.fromJson(conditionsMessageJson, OrderConditionsMessage::class.java) ?: return

        view?.findViewById<TextView>(R.id.date)?.text = GsonBuilder()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create()
            .toJson(conditionsMessage)
    }

    /**
     * A new subscription is built from the key alone, and extraData is not used.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): OrderConditionsSubscription2 {
        return OrderConditionsSubscription2(key)
    }
}
