package atws.shared.options;

/**
 * What the options strategy page opens with (OptionsPageFactory.createOptionsStrategyIntent).
 * No caller fills one in yet, so it holds nothing.
 */
public class StrategyParams {
}
