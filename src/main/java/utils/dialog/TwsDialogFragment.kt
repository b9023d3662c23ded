/*
 * Generic confirm dialog whose content comes entirely from a ConfigMenuProvider view model built
 * from the fragment arguments. Each ChooserHolder state the view model emits is rendered into the
 * views. Clicks, checkbox toggles and the keyboard Done action go back to the view model. When a
 * state carries a result, the fragment posts a fragment result to its parent manager under its own
 * tag and dismisses itself. The companion stores the params and an optional extra bundle in the
 * arguments and skips showing when the user has suppressed the dialog.
 */
package utils.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.navigation.ServiceLocator
import app.ids.AttrIds
import app.ids.LayoutIds
import app.ids.ViewIds
import atws.shared.activity.launcher.BaseDialogFragment
import atws.shared.util.BaseUIUtil
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import valueholder.ChooserHolder

class TwsDialogFragment : BaseDialogFragment() {
    override fun getDialogName(): String {
        return "Tws Dialog"
    }

    private lateinit var viewModel: ConfigMenuProvider
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var cbNeverShowAgain: CheckBox
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var etInput: EditText
    private lateinit var tilInput: TextInputLayout

    override fun onCreateDialogFragment(savedInstanceState: Bundle?) {
        super.onCreateDialogFragment(savedInstanceState)
        // The arguments go to the factory as default state, so the params bundle reaches the view
        // model's SavedStateHandle. This must happen before onDialogViewCreated, which reads
        // viewModel.params().
        viewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this, arguments)
        )[ConfigMenuProvider::class.java]
    }

    override fun onCreateDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.tws_dialog_fragment, container, false)
    }

    override fun onDialogViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onDialogViewCreated(view, savedInstanceState)
        tvTitle = view.requireViewById(ViewIds.tv_title)
        tvDesc = view.requireViewById(ViewIds.tv_desc)
        cbNeverShowAgain = view.requireViewById(ViewIds.cb_never_show_again)
        tvCancel = view.requireViewById(ViewIds.tv_cancel)
        tvOk = view.requireViewById(ViewIds.tv_ok)
        etInput = view.requireViewById(ViewIds.et_input)
        tilInput = view.requireViewById(ViewIds.til_input)

        // A null inputConfig means a plain confirm dialog, so both the field and its wrapper
        // layout are hidden.
        val hasInput = viewModel.params().inputConfig() != null
        etInput.isVisible = hasInput
        tilInput.isVisible = hasInput

        if (hasInput) {
            etInput.setOnEditorActionListener(::onEditorAction)
            val limit = viewModel.params().inputConfig()!!.maxLength()
            // The counter only displays the count; the LengthFilter is what stops typing. With a
            // limit of 20, the counter shows n/20 and the 21st character is rejected.
            if (limit != null) {
                tilInput.isCounterEnabled = true
                tilInput.counterMaxLength = limit
                etInput.filters = arrayOf(InputFilter.LengthFilter(limit))
            } else {
                tilInput.isCounterEnabled = false
            }
        }

        // Collection is tied to the view lifecycle, so it stops when the fragment stops and starts
        // again on each return to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state().collectLatest { onStateEmitted(it) }
            }
        }

        tvOk.setOnClickListener(::onOkClick)
        tvCancel.setOnClickListener(::onCancelClick)
        cbNeverShowAgain.setOnCheckedChangeListener(::onNeverShowAgainChanged)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Back presses and outside taps cannot close the dialog, so it only goes away through
            // the result path in onStateEmitted.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun onStateEmitted(state: ChooserHolder) {
        // Each state that carries prefillInput overwrites whatever is in the field with the
        // prefill text.
        state.prefillInput()?.let {
            viewModel.onInputTextSet()
            etInput.setText(it.text())
        }

        // The return leaves the whole of onStateEmitted when the fragment has no tag, so no result
        // is sent and the views below are not updated for that state.
        state.result()?.let {
            (tag ?: return).let { requestKey ->
                val result = bundleOf(
                    TWS_DIALOG_FRAGMENT_RESULT_CODE to it.value
                )
                // The caller's extra bundle is sent back unchanged so the listener can tell which
                // request this result answers.
                result.putBundle(KEY_EXTRA, arguments?.getBundle(KEY_EXTRA))
                if (viewModel.params().inputConfig() != null) {
                    // Typed text is added only when the result value is 1; any other value sends
                    // just the code and the extra.
                    if (it.value == 1) {
                        result.putString(TWS_DIALOG_FRAGMENT_INPUT_RESULT, etInput.text.toString())
                    }
                }
                // The tag given to show() is the request key, so a listener registered on the
                // parent manager with that same key receives the bundle.
                parentFragmentManager.setFragmentResult(requestKey, result)
                viewModel.onResultDelivered()
                dismiss()
            }
        }

        tvTitle.isVisible = state.title() != null
        tvTitle.text = state.title()

        tvDesc.isVisible = state.description() != null
        tvDesc.text = state.description()

        cbNeverShowAgain.isVisible = state.showNeverShowAgain()
        cbNeverShowAgain.isChecked = state.neverShowAgainChecked()
        state.neverShowAgainText()?.let { cbNeverShowAgain.text = it }

        // Cancel is hidden once never-show-again is checked, or when there is no cancel text,
        // which leaves OK as the only button.
        tvCancel.isVisible = !state.neverShowAgainChecked() && state.cancelText() != null
        tvCancel.text = state.cancelText()
        tvOk.text = state.okText()
        // When the state gives no color attribute, the default OK text color attribute is used.
        tvOk.setTextColor(
            BaseUIUtil.getThemeColor(tvOk.context, state.okTextColorAttr() ?: AttrIds.ok_button_text_color)
        )
    }

    /**
     * Both branches return false, so the event is not consumed and the keyboard's default Done
     * handling still runs after confirm().
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            confirm()
            return false
        }
        return false
    }

    private fun onOkClick(v: View) {
        confirm()
    }

    /**
     * The OK button and the keyboard Done action share this check. When an input field is
     * configured, empty or whitespace-only text is ignored and the view model is not told.
     */
    private fun confirm() {
        if (viewModel.params().inputConfig() != null) {
            if (etInput.text.isNullOrBlank()) {
                return
            }
        }
        viewModel.onConfirm()
    }

    private fun onCancelClick(v: View) {
        viewModel.onCancel()
    }

    /**
     * Setting isChecked in onStateEmitted to a different value also fires this listener, so state
     * changes echo back to the view model.
     */
    private fun onNeverShowAgainChanged(v: CompoundButton, checked: Boolean) {
        viewModel.onNeverShowAgainChanged(checked)
    }

    companion object {
        /**
         * These are the keys a result listener reads from the bundle.
         */
        const val TWS_DIALOG_FRAGMENT_RESULT_CODE = "TWS_DIALOG_FRAGMENT_RESULT_CODE"
        const val TWS_DIALOG_FRAGMENT_INPUT_RESULT = "TWS_DIALOG_FRAGMENT_INPUT_RESULT"
        private const val KEY_DIALOG_PARAMS = "TWS_DIALOG_FRAGMENT_PARAMS"
        private const val KEY_EXTRA = "EXTRA"

        /**
         * Returns false only when the dialog is suppressed; an existing fragment with the tag
         * counts as shown.
         */
        fun showIfAbsent(
            fragmentManager: FragmentManager,
            params: DialogFactory,
            fragmentTag: String,
            extra: Bundle? = null
        ): Boolean {
            return showOrFind(fragmentManager, params, fragmentTag, extra) != null
        }

        fun showOrFind(
            fragmentManager: FragmentManager,
            params: DialogFactory,
            fragmentTag: String,
            extra: Bundle? = null
        ): TwsDialogFragment? {
            // The user asked never to see this dialog again
            if (params.hasNeverShowAgain()) {
                // Suppression is looked up by dialogId, and only for params that offer
                // never-show-again.
                if (ServiceLocator.getPersistentStore().isDialogSuppressed(params.dialogId())) {
                    return null
                }
            }
            // An existing fragment with the tag is reused instead of adding a second one. The tag
            // must belong to a TwsDialogFragment, otherwise the cast fails.
            return (fragmentManager.findFragmentByTag(fragmentTag)
                ?: newInstance(params, extra).apply { show(fragmentManager, fragmentTag) }) as TwsDialogFragment
        }

        @JvmStatic
        fun newInstance(
            params: DialogFactory,
            extra: Bundle? = null
        ): TwsDialogFragment {
            return TwsDialogFragment().apply {
                arguments = bundleOf(
                    KEY_DIALOG_PARAMS to params
                ).apply {
                    // The extra bundle is nested under its own key, which is null when none is
                    // given, and is returned with the result.
                    putBundle(KEY_EXTRA, extra)
                }
            }
        }
    }

}
