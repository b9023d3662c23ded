/*
 * Shows an optional on-screen keyboard and a list of selectable options inside the
 * keyboard_options_holder view. Key presses and option picks are passed on to the
 * RestWebAppSubscription. setContent drives everything: it builds or removes the keyboard, shows
 * or hides the holder, and replaces the options shown by OptionsAdapter when new ones arrive.
 * Picking an option highlights it and sends its key. A keyboard press first clears that highlight
 * and then forwards the character.
 */
package atws.activity.melneno

import atws.app.R
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.shared.activity.orders.oe2.Oe2KeyboardView
import org.json.JSONArray
import org.json.JSONObject
import utils.inflate

class KeyboardPanel(rootView: View, private val subscription: RestWebAppSubscription) {
    /**
     * This is null when the root view has no holder. In that case no keyboard is built and
     * visibility changes are skipped, but options are still parsed.
     */
    private val container: ViewGroup? = rootView.findViewById(R.id.keyboard_options_holder)
    /**
     * Set only when the keyboard is first built.
     */
    private var keyboardView: Oe2KeyboardView? = null
    private var group: Group? = null
    /**
     * These are the parsed options. A setContent call that brings no options leaves them as they
     * are, so the option group stays visible for the earlier list.
     */
    private val items = mutableListOf<Option>()
    private val adapter = OptionsAdapter(this)

    /**
     * The keyboard is built only when the holder has no children, so repeated enables keep the
     * first build and its theme. Disabling removes every child, so the next enable builds it
     * again, possibly with a different theme.
     */
    private fun updateKeyboard(enableKeyboard: Boolean, theme: String?) {
        val parent = container
        if (enableKeyboard && parent != null) {
            if (parent.childCount == 0) {
                // Only the theme "positive" wraps the context in the green keyboard style. Null or
                // any other value uses the holder's own context.
                val context = if (theme == "positive") {
                    ContextThemeWrapper(parent.context, R.style.WebTradeKeyboard_Green)
                } else {
                    parent.context
                }
                val keyboardContainer = LayoutInflater
                    .from(context)
                    .inflate(R.layout.view_options_keyboard, parent, false)
                // Forces the inflated container to fill the holder's height.
                keyboardContainer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                val keyboard = keyboardContainer.findViewById<Oe2KeyboardView>(R.id.oe2Keyboard)!!
                keyboard.setM_onCharacterClickedListener(object : Oe2KeyboardView.OnCharacterClickedListener {
                    override fun onCharacterClicked(clickedCharacter: Oe2KeyboardView.KeyboardCharacter) {
                        // Any highlighted option is cleared before the typed character is
                        // forwarded.
                        adapter.clearSelection()
                        subscription.onKeyboardInput(clickedCharacter)
                    }

                })
                keyboardView = keyboard

                val group = keyboardContainer.findViewById<Group>(R.id.option_actions)!!
                // The option actions start hidden, and setContent shows them once items exist.
                group.visibility = View.GONE
                this.group = group

                keyboardContainer.findViewById<RecyclerView>(R.id.options_list)!!.apply {
                    visibility = View.GONE
                    adapter = this@KeyboardPanel.adapter
                    (layoutManager as LinearLayoutManager).reverseLayout = false
                }
                parent.addView(keyboardContainer)
            }
        } else if (!enableKeyboard && parent != null) {
            parent.removeAllViews()
        }
    }

    /**
     * The position comes from the adapter, whose list is a copy of this one made in setItems, so
     * both lists index the same options.
     */
    private fun submitItem(position: Int) {
        val item = items[position]
        subscription.onWheelSelected(item.key)
    }

    fun setContent(enableKeyboard: Boolean, theme: String?, unparsedOptions: JSONArray?) {
        updateKeyboard(enableKeyboard, theme)
        container?.visibility = if (enableKeyboard) View.VISIBLE else View.GONE
        // A null or empty array keeps the earlier items. For example, setContent(true, null,
        // JSONArray()) after a call that gave 3 options still shows those 3.
        if (unparsedOptions != null && unparsedOptions.length() != 0) {
            items.clear()
            unparsedOptions.let { optionsArray ->
                val optionsCount = optionsArray.length()
                repeat(optionsCount) { index ->
                    val unparsedOption = optionsArray.getJSONObject(index)
                    items.add(Option.parse(unparsedOption))
                }
            }
            adapter.setItems(items)
        }
        group?.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
    }

    class Option(val text: String, val key: String) {
        companion object {
            /**
             * optString turns a missing "text" or "key" into an empty string, so neither field is
             * ever null.
             */
            fun parse(unparsedOption: JSONObject): Option {
                val text = unparsedOption.optString("text")
                val key = unparsedOption.optString("key")
                return Option(text, key)
            }
        }
    }

    private class OptionsAdapter(private val keyboardLogic: KeyboardPanel) : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {
        private val items = mutableListOf<Option>()
        /**
         * -1 means that no option is selected.
         */
        private var selectedIndex = -1

        class OptionViewHolder(parent: ViewGroup, private val adapter: OptionsAdapter)
            : RecyclerView.ViewHolder(parent.inflate(R.layout.view_option)) {
            private val textView = itemView.findViewById<TextView>(R.id.text)!!
            /**
             * Loaded once per holder and set only as the background of the selected row.
             */
            private val background = AppCompatResources.getDrawable(parent.context, R.drawable.styles8_call_banner_prim_15dp_arc)
            init {
                textView.setOnClickListener {
                    // Clicks that arrive while the holder has no adapter position are ignored.
                    bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { it1 ->
                        adapter.onItemClick(it1)
                    }
                }
            }

            fun bind(amount: String, isSelected: Boolean) {
                textView.background = if (isSelected) background else null
                textView.text = amount
            }
        }

        /**
         * Both the old and new rows are redrawn so the highlight moves. Clicking the already
         * selected row sends its key again.
         */
        private fun select(position: Int) {
            val oldPosition = selectedIndex
            selectedIndex = position
            notifyItemChanged(oldPosition)
            notifyItemChanged(selectedIndex)
            keyboardLogic.submitItem(position)
        }

        fun clearSelection() {
            if (selectedIndex != -1) {
                val oldPosition = selectedIndex
                selectedIndex = -1
                notifyItemChanged(oldPosition)
            }
        }

        fun setItems(value: List<Option>) {
            items.clear()
            items.addAll(value)
            // The selection is reset because an index from the old list may point to a different
            // option in the new one.
            selectedIndex = -1
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionViewHolder(parent, this)

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val item = items[position]
            val isSelected = position == selectedIndex
            holder.bind(item.text, isSelected)
        }

        private fun onItemClick(position: Int) {
            select(position)
        }
    }
}
