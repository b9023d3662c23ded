package reports;

import commands.JsonCallback;

/** Receives a report of the account: {"id", "title", "rows": [...]}. */
public interface ReportCallback extends JsonCallback {
}
