package app.contract;

import java.util.ArrayList;
import java.util.List;

import contracts.ReplyMessage;
import fields.FieldDefs;

/**
 * A request about an order that the server hands to the user (a forwarded order: its header,
 * details and HTML message, the lines and messages of an order message dialog), and the user's
 * reply to it: a ReplyMessage ("RP") naming the request (SECOND_REF) with the reply's text
 * (REPLY_TEXT).
 */
public class OrderRequestData extends ReplyMessage {
    private final String m_requestId;
    private final String m_messageText;
    private String m_header;
    private String m_details;
    private String m_messageHtml;
    private String m_defaultMessage;
    private String m_title;
    private boolean m_cancelable = true;
    private boolean m_modal;
    private final List<String> m_symbols = new ArrayList<>();
    private final List<String> m_messages = new ArrayList<>();
    private final List<String> m_links = new ArrayList<>();

    /** The reply with the user's text to the request of this id. */
    public OrderRequestData(String requestId, String messageText) {
        m_requestId = requestId;
        m_messageText = messageText;
        addNewId();
        addField(FieldDefs.SECOND_REF.create(requestId));
        addField(FieldDefs.RESULT_OK.create(true));
        addField(FieldDefs.REPLY_TEXT.create(messageText));
    }

    public String getRequestId() {
        return m_requestId;
    }

    public String getMessageText() {
        return m_messageText;
    }

    public String getHeader() {
        return m_header;
    }

    public String getDetails() {
        return m_details;
    }

    public String getMessageHtml() {
        return m_messageHtml;
    }

    public String getDefaultMessage() {
        return m_defaultMessage;
    }

    public String getTitle() {
        return m_title;
    }

    public boolean isCancelable() {
        return m_cancelable;
    }

    public boolean isModal() {
        return m_modal;
    }

    /** The order message's lines as the server sent them. */
    public String[] getRawSymbols() {
        return m_symbols.toArray(new String[0]);
    }

    public List<String> getSymbolList() {
        return m_symbols;
    }

    public List<String> getMessages() {
        return m_messages;
    }

    public List<String> getLinks() {
        return m_links;
    }
}
