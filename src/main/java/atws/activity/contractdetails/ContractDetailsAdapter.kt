package atws.activity.contractdetails

import androidx.recyclerview.widget.RecyclerView

/** The adapter of a contract details section's list of rows; each row's view type tells what it shows. */
abstract class ContractDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
