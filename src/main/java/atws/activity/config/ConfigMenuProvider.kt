package atws.activity.config

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a settings list: the holder of its view.
 */
abstract class ConfigMenuProvider(itemView: View) : RecyclerView.ViewHolder(itemView)
