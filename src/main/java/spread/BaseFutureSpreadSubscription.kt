package spread

/** The contract details' future spread section names the spread screen's subscription so. */
typealias BaseFutureSpreadSubscription = spreadsub.FutureSpreadSubscription
