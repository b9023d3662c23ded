package control;

/** The records of combo positions: each combo record asks for its legs with the combo's own items. */
public class ComboRecordsState extends MarketDataRegistry {
}
