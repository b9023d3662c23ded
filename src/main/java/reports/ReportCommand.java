package reports;

import commands.JsonCommand;

/** Hands the answer of a ReportMessage to its callback. */
public class ReportCommand extends JsonCommand {
    public ReportCommand(ReportCallback callback) {
        super(callback);
    }
}
