/*
 * Relays a server command's traffic to a QuoteInfoProcessor: each raw message is logged and passed
 * on.
 */
package app.contract

import commands.BaseCommand
import fix.message.ServerResponse
import org.json.JSONObject
import utils.TaggedLogger

class QuoteInfoCommand(private val processor: QuoteInfoProcessor) : BaseCommand() {

    private val logger = TaggedLogger("QuoteInfoDataCommand")

    override fun onMessage(message: String?) {
        logger.log(message)
        processor.onMessageReceived(message)
    }

    override fun onResponse(obj: JSONObject?, response: ServerResponse?) {
        // A null response, or one without a "placeholders" object, never reaches the processor.
        if (obj != null) {
            obj.optJSONObject("placeholders")?.let { processor.onPlaceholders(it) }
        }
    }

    interface QuoteInfoProcessor {
        fun onPlaceholders(placeholders: JSONObject)
        fun onMessageReceived(message: String?)
    }
}
