package atws.activity.exercise

/**
 * The filters of the option exercise list, by the id the settings keep: which positions the list
 * asks the server for (OptionExerciseFilterBuilder turns the filter into its request).
 */
enum class OptionFilter(val id: String) {
    LONG_AND_SHORT("long_and_short"),
    UPCOMING_EXP_AND_DIV("upcoming_exp_and_div"),
    EXP_IN_DAYS("exp_in_days"),
    STRATEGY("group_by_strategy");

    companion object {
        /** Every position, long and short. */
        fun getDefault(): OptionFilter = LONG_AND_SHORT

        /** The filter of a stored id; an unknown or missing id gives the default. */
        fun fromCode(id: String?): OptionFilter = entries.firstOrNull { it.id == id } ?: getDefault()
    }
}
