package screenerui

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** Chips of a text (a screener row's description): one chip a word, the holders made and filled by the caller. */
class ChipAdapter<VH : RecyclerView.ViewHolder>(
    private val createViewHolder: () -> VH,
    private val bindText: (VH, String) -> Unit
) : ListAdapter<String, VH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = createViewHolder()

    override fun onBindViewHolder(holder: VH, position: Int) {
        bindText(holder, getItem(position))
    }

    fun submitSubtitle(subtitle: String) {
        submitList(subtitle.split(' ').filter { it.isNotBlank() })
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
        }
    }
}
