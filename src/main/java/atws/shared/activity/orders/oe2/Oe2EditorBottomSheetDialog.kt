/*
 * A fragment shown as a bottom sheet that hosts the order ticket's field editors and hands their
 * state, editing and closing to an EditorPresenter, created on first access. Lifecycle calls reach
 * the presenter in order: restoreState in onCreate, attachView after the sheet behaviour is set
 * up, and saveState when state is saved. Companion helpers look the fragment up by the tag
 * "OrderEntryEditorBottomSheetDialog" and do nothing when no such fragment is found. Dismissing,
 * whether by a call or by dragging the sheet hidden, closes the presenter's host and then removes
 * the fragment.
 */
package atws.shared.activity.orders.oe2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import editor.EditorRequest
import app.ids.LayoutIds

open class Oe2EditorBottomSheetDialog : Fragment(), EditorPresenter.DialogView {
    /** The presenter used by the bottom sheet dialog.  */
    private lateinit var presenter: EditorPresenter

    override fun dismiss() {
        // The host is closed first; commit then schedules the removal instead of running it at
        // once.
        unwrapPresenter().host?.close()
        parentFragmentManager.beginTransaction().apply {
            remove(this@Oe2EditorBottomSheetDialog)
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists and passes both the saved bundle and the arguments, which
        // hold the EditorRequest under "ARG_INITIALIZER_DATA".
        unwrapPresenter().restoreState(savedInstanceState, arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutIds.oe2_editor_bottom_sheet, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        unwrapPresenter().saveState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        try {
            // BottomSheetBehavior.from throws IllegalArgumentException when the view's parent is
            // not set up with a bottom sheet behavior; that case is caught, and the view is still
            // attached to the presenter.
            BottomSheetBehavior.from(view).apply {
                // Opens fully expanded. With a peek height of 0 and skipCollapsed, a downward drag
                // hides the sheet instead of stopping at a collapsed height, and reaching the
                // hidden state calls dismiss.
                state = BottomSheetBehavior.STATE_EXPANDED
                peekHeight = 0
                skipCollapsed = true
                isHideable = true

                addBottomSheetCallback(
                    object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onSlide(
                            bottomSheet: View,
                            slideOffset: Float
                        ) = Unit

                        override fun onStateChanged(
                            bottomSheet: View,
                            newState: Int
                        ) {
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss()
                        }
                    })
            }
        } catch (e: IllegalArgumentException) {
            // Perhaps the view is not wrapped in a bottom sheet behavior.
        }
        unwrapPresenter().attachView(view)
        // Sends a focus event so accessibility services announce the sheet once its content is
        // attached.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /**
     * Sets the presenter's host, the one that dismiss later closes.
     */
    fun setView(host: EditorPresenter.EditorSheetHost?) {
        with(unwrapPresenter()) {
            this.host = host
        }
    }

    private var sheetHost: EditorSheet.Host? = null

    /** The ticket whose fields the sheet edits. */
    fun setHost(host: EditorSheet.Host?) {
        sheetHost = host
    }

    fun clearEditor() {
        unwrapPresenter().clearEditor()
    }

    fun selectEditor(editorType: Oe2EditorType) {
        unwrapPresenter().setActiveEditor(editorType)
    }

    private fun unwrapPresenter(): EditorPresenter {
        // The presenter takes this fragment as its dialog view. Creating it on first use lets
        // lifecycle callbacks and companion helpers reach it in any order.
        if (!::presenter.isInitialized) {
            // Created lazily on first use
            presenter = EditorPresenter(this@Oe2EditorBottomSheetDialog)
        }
        return presenter
    }

    companion object {
        @JvmStatic
        fun newInstance(initialConfiguration: EditorRequest) =
            Oe2EditorBottomSheetDialog().apply {
                // Arguments are kept when the fragment is recreated, so onCreate receives the
                // request again after a configuration change.
                arguments = Bundle().apply {
                    putParcelable("ARG_INITIALIZER_DATA", initialConfiguration)
                }
            }

        @JvmStatic
        fun enableEditor(activity: FragmentActivity?, enable: Boolean, editorToEnable: Oe2EditorType) {
            findDialog(activity)?.unwrapPresenter()?.enableEditor(enable, editorToEnable)
        }

        @JvmStatic
        fun markEstimatedChanges(activity: FragmentActivity?) {
            findDialog(activity)?.let { dialog ->
                with(dialog.unwrapPresenter()) {
                    // The amount and quantity editors are both notified with the same
                    // estimated-change key.
                    notifyEditorChanged(Oe2EditorType.AMOUNT, "ESTIMATED_AMOUNT_CHANGE")
                    notifyEditorChanged(Oe2EditorType.QUANTITY, "ESTIMATED_AMOUNT_CHANGE")
                }
            }
        }

        @JvmStatic
        fun resetEditor(activity: FragmentActivity?) {
            findDialog(activity)?.unwrapPresenter()?.reset()
        }

        @JvmStatic
        fun setSpinnerSelection(activity: FragmentActivity?, editorType: Oe2EditorType) {
            findDialog(activity)?.unwrapPresenter()?.notifyEditorChanged(editorType, "SPINNER_SELECTION_CHANGED")
        }

        fun findDialog(activity: FragmentActivity?) = activity?.supportFragmentManager
            ?.findFragmentByTag("OrderEntryEditorBottomSheetDialog") as? Oe2EditorBottomSheetDialog

        @JvmStatic
        fun dismissIfShowing(fragmentActivity: FragmentActivity): Boolean {
            // Returns true only when a sheet with the tag was found and dismissed.
            val dialog = fragmentActivity.supportFragmentManager.findFragmentByTag("OrderEntryEditorBottomSheetDialog")
            (dialog as? Oe2EditorBottomSheetDialog)?.let {dialog ->
                dialog.dismiss()
                return true
            }
            return false
        }

        /** The shown sheet's editor is built again, as the impact holder's refreshEditorDialog does it. */
        @JvmStatic
        fun refreshEditor(activity: FragmentActivity?) {
            findDialog(activity)?.clearEditor()
        }

        @JvmStatic
        fun selectEditor(activity: FragmentActivity?, editorType: Oe2EditorType) {
            // Calls the presenter's selectEditor, whereas the instance method of the same name
            // calls setActiveEditor.
            findDialog(activity)?.unwrapPresenter()?.let {presenter ->
                presenter.selectEditor(editorType)
            }
        }
    }
}
