/*
 * Holds one order-status record read from a server message and serialises outgoing records through
 * writeTo. The message constructor splits the id-list fields on the FIX separator and builds an
 * OrderDetails from the first-ids text, the first second ref and the client ref. It also registers
 * the first ids with StringSetRegistry and parses the JSON payload into question, whose accessors
 * read its parts with defaults. The other constructors build outgoing records with empty lists and
 * an empty question.
 */
package orders;

import com.connection.fix.FixUtils;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

import utils.CapabilitySet;
import utils.CodecUtils;

import control.StringSetRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order status record, keeps the fields of one order. A question the server asks about an order
 * (a warning to confirm: its text, title, answer options, labels, help link and reply input) comes
 * in the same record, its details in the JSON payload; the answer goes back as a record with the
 * question's id, the order id, the chosen answer and the typed reply.
 */
public class OrderRecord {
    /**
     * The separator used to split every id-list field read here.
     */
    public final static String DELIMITER = FixUtils.SEPARATOR;
    public final String orderId;
    public final String clientRef;
    public final String orderRef;
    public final String parentRef;
    public final Long sequence;
    public final Long sequenceNumber;
    public final String tradeRef;
    /**
     * The four id lists are filled only by the message constructor, and their getters return them
     * live.
     */
    public final List extraIds = new ArrayList/*<String>*/();
    public final List firstIds = new ArrayList/*<String>*/();
    public final List secondIds = new ArrayList/*<String>*/();
    public final List thirdIds = new ArrayList/*<String>*/();
    public final OrderDetails details;
    /**
     * Read from the message by the message constructor; the other constructors leave it false.
     */
    public boolean settled;
    /**
     * Written by writeTo as SESSION_FLAGS. The message constructor never sets it, so received
     * records keep 0; combineFlags can build a value for it.
     */
    public int sessionFlags;
    /**
     * Never null, because a missing or malformed payload gives an empty object and every accessor
     * below then falls back to its default.
     */
    public final JSONObject question;
    public final String replyText;
    public final String replyInput;

    public OrderRecord(ServerResponse orderInfo) {
      orderId = FieldDefs.ID.get(orderInfo.getMessage());
      sequence = FieldDefs.ORDER_ID.getLong(orderInfo.getMessage());
      settled = FieldDefs.SETTLED.get(orderInfo.getMessage());
      final String firstIdStr = FieldDefs.FIRST_IDS.get(orderInfo.getMessage());
      firstIds.addAll(CodecUtils.split(firstIdStr, DELIMITER));
      final String secondIdStr = FieldDefs.SECOND_REF.get(orderInfo.getMessage());
      secondIds.addAll(CodecUtils.split(secondIdStr, DELIMITER));
      final String thirdIdStr = FieldDefs.THIRD_IDS.get(orderInfo.getMessage());
      if (thirdIdStr != null) {
          thirdIds.addAll(CodecUtils.split(thirdIdStr, DELIMITER));
      }
      final String extraIdStr = FieldDefs.EXTRA_IDS.get(orderInfo.getMessage());
      if (!StringUtils.isEmpty(extraIdStr)) {
          extraIds.addAll(CodecUtils.split(extraIdStr, DELIMITER));
      }
      clientRef = FieldDefs.ORDER_CLIENT_REF.get(orderInfo.getMessage());
      sequenceNumber = FieldDefs.SEQUENCE_NUMBER.getLong(orderInfo.getMessage());
      orderRef = FieldDefs.ORDER_REF.get(orderInfo.getMessage());
      parentRef = FieldDefs.PARENT_REF.get(orderInfo.getMessage());
      tradeRef = FieldDefs.TRADE_REF.get(orderInfo.getMessage());
      // Uses the raw first-ids text rather than the split list, and only the first second ref, or
      // null when none was split out.
      details = new OrderDetails(firstIdStr,
                                       (secondIds.isEmpty()) ? null : (String) secondIds.get(0),
                                       clientRef);
      // Every received record registers its first ids as a side effect of construction.
      StringSetRegistry.addEntries(firstIds);
      question = parseQuestion(FieldDefs.JSON_PAYLOAD.get(orderInfo.getMessage()));
      // Received records carry no reply, so writeTo adds neither REPLY_TEXT nor a payload for
      // them.
      replyText = null;
      replyInput = null;
    }

    /** The answer to the question of this id about the order: the chosen answer and the typed reply (or null). */
    public OrderRecord(String messageId, Long orderId, String answer, String input) {
        this(messageId, orderId, null, 0, answer, input);
    }

    public OrderRecord(String orderId, Long orderSequence, String marketData, int sessionFlags) {
        this(orderId, orderSequence, marketData, sessionFlags, null, null);
    }

    /**
     * Used by both outgoing constructors: lists stay empty, settled false, sequenceNumber 0, and
     * the question is an empty object, so the question accessors return their defaults.
     */
    private OrderRecord(String orderId, Long orderSequence, String marketData, int sessionFlags, String replyText, String replyInput) {
        this.orderId = orderId;
        this.sequence = orderSequence;
        this.details = new OrderDetails(marketData);
        this.sessionFlags = sessionFlags;
        this.clientRef = null;
        this.sequenceNumber = 0L;
        this.orderRef = null;
        this.parentRef = null;
        this.tradeRef = null;
        this.question = new JSONObject();
        this.replyText = replyText;
        this.replyInput = replyInput;
    }

    /**
     * A null payload and unparsable JSON both give an empty object, so a bad payload never stops
     * the record from being built.
     */
    private static JSONObject parseQuestion(String payload) {
        try {
            return payload != null ? new JSONObject(payload) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The question's id (the record's ID). */
    public String messageId() {
        return orderId;
    }

    /** The order the question is about (the record's ORDER_ID). */
    public Long orderId() {
        return sequence;
    }

    public String text() {
        return question.optString("text", null);
    }

    public String title() {
        return question.optString("title", null);
    }

    /** The answers to choose from. */
    public CapabilitySet options() {
        // Options keep the array's order, each element read as text; a missing or non-array
        // "options" gives an empty set.
        CapabilitySet options = new CapabilitySet();
        JSONArray array = question.optJSONArray("options");
        for (int i = 0; array != null && i < array.length(); i++) {
            options.add(array.optString(i));
        }
        return options;
    }

    public String defaultChoice() {
        return question.optString("default", null);
    }

    public int severity() {
        return question.optInt("severity", 0);
    }

    public String confirmLabel() {
        return question.optString("confirm", null);
    }

    public String cancelLabel() {
        return question.optString("cancel", null);
    }

    public String helpLink() {
        return question.optString("help", null);
    }

    public boolean inputRequired() {
        return question.optBoolean("inputRequired", false);
    }

    public String inputPrompt() {
        return question.optString("inputPrompt", null);
    }

    public String inputValue() {
        return question.optString("inputValue", null);
    }

    /**
     * Packs two booleans into bits, with aFirst setting 2 and aSecond setting 1. For example,
     * (true, true) gives 3, (true, false) gives 2 and (false, true) gives 1.
     */
    public static int combineFlags(boolean aFirst, boolean aSecond) {
        int result = 0;
        if (aFirst) {
            result |= 2;
        }
        if (aSecond) {
            result |= 1;
        }
        return result;
    }

    /**
     * Writes FIRST_IDS, SECOND_REF and ORDER_CLIENT_REF in that order, each only when non-empty.
     */
    public static void writeDetails(FixMessage writer, OrderDetails details) {
        final String ref = details.getFirstIds();
        if (StringUtils.isNotEmpty(ref)) {
            writer.addField(FieldDefs.FIRST_IDS.create(ref));
        }
        final String secondRef = details.getSecondRef();
        if (StringUtils.isNotEmpty(secondRef)) {
            writer.addField(FieldDefs.SECOND_REF.create(secondRef));
        }
        final String clientRef = details.getClientRef();
        if (StringUtils.isNotEmpty(clientRef)) {
            writer.addField(FieldDefs.ORDER_CLIENT_REF.create(clientRef));
        }
    }

    public String getOrderRef() {
        return orderRef;
    }

    public String getParentRef() {
        return parentRef;
    }

    public boolean isSettled() {
        return settled;
    }

    /**
     * Splits the client ref held in details on ";" into a set.
     */
    public CapabilitySet getDetailsJoined() {
        return CodecUtils.toCapabilitySet(details.getClientRef(), ";");
    }

    public List getThirdIds() {
        return thirdIds;
    }

    public List getFirstIds() {
        return firstIds;
    }

    public boolean hasClientRef() {
        return CodecUtils.isNotEmpty(clientRef);
    }

    public String getTradeRef() {
        return tradeRef;
    }

    public Long getSequence() {
        return sequence;
    }

    public String getOrderId() {
        return orderId;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    public List getSecondIds() {
        return secondIds;
    }

    /**
     * ID, ORDER_ID and SESSION_FLAGS are always written, then the details, then the reply. The
     * typed reply is wrapped as a JSON object with one "input" key, so input "abc" goes out as
     * {"input":"abc"} in JSON_PAYLOAD.
     */
    public void writeTo(FixMessage writer) {
        writer.addField(FieldDefs.ID.create(orderId));
        writer.addField(FieldDefs.ORDER_ID.create(sequence));
        writer.addField(FieldDefs.SESSION_FLAGS.create(sessionFlags));
        if (details != null) {
            writeDetails(writer, details);
        }
        if (replyText != null) {
            writer.addField(FieldDefs.REPLY_TEXT.create(replyText));
        }
        if (replyInput != null) {
            writer.addField(FieldDefs.JSON_PAYLOAD.create(new JSONObject(java.util.Collections.singletonMap("input", replyInput)).toString()));
        }
    }

    public List getExtraIds() {
        return extraIds;
    }
}
