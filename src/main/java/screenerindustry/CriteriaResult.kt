package screenerindustry

import java.io.Serializable

/** The industry selector's choice: the filter's code, the chosen sector's or industry's value and its name. */
data class CriteriaResult(
    val fieldKey: String,
    val value: String,
    val fieldName: String,
) : Serializable
