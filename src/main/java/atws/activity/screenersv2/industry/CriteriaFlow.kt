package atws.activity.screenersv2.industry

/** The industries of one sector's group: the options and the value chosen among them (null: none). */
data class CriteriaFlow(
    val id: String,
    val groupId: String,
    val selectedValue: String?,
    val options: List<Option>,
) {
    /** An industry: its name and its filter value. */
    data class Option(val name: String, val value: String)
}
