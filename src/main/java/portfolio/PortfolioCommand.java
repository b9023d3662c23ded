package portfolio;

import commands.JsonCommand;

/** Hands each answer of a PortfolioMessage to its callback; a subscription keeps answering. */
public class PortfolioCommand extends JsonCommand {
    public PortfolioCommand(PortfolioCallback callback) {
        super(callback, true);
    }
}
