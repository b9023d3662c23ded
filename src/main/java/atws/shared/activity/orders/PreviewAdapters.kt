package atws.shared.activity.orders

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import preview.OrderPreviewResult

/**
 * The adapters of an order's preview. PreviewAdapter lists the preview's structured details (the
 * order preview's detail view shows it in place of the amount, commission and total): a row each,
 * its label and its value.
 */
class PreviewAdapters {

    class PreviewAdapter(context: Context, details: OrderPreviewResult.PreviewDetails) :
        RecyclerView.Adapter<PreviewAdapter.RowHolder>() {

        private val rows: List<Array<String>> = details.rows()

        class RowHolder(val row: LinearLayout, val label: TextView, val value: TextView) : RecyclerView.ViewHolder(row)

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val label = TextView(parent.context)
            val value = TextView(parent.context)
            val row = LinearLayout(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(value)
            return RowHolder(row, label, value)
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            holder.label.text = rows[position][0]
            holder.value.text = rows[position][1]
        }

        override fun getItemCount(): Int = rows.size
    }
}
