package atws.shared.activity.orders

/** The conditions of the main order of a ticket (one per activity). */
class PrimaryOrderConditionsViewModel : OrderConditionsViewModel()

/** The conditions of the attached (secondary) order of a ticket (one per activity). */
class SecondaryOrderConditionsViewModel : OrderConditionsViewModel()
