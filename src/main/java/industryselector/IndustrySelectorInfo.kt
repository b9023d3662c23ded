package industryselector

/** The industry picker to open, on the industry filter's current value (null: none chosen). */
class IndustrySelectorInfo(val currentValue: String?)
