/*
 * Holds the values for one title/value row of the trade-details table, and
 * ContractClarificationViewHolder reads them when it binds. A Builder collects the values. Title,
 * message, privacy mode and the linkify flag are required in its constructor. The highlight flag
 * and dialog id are optional setters that default to false and null. The item copies every value
 * from the builder, so later setter calls on the builder do not change an item that was already
 * built.
 */
package atws.activity.trades;

import atws.shared.ui.component.PrivacyDisplayMode;

public class TradeDetailItem extends ContractClarificationTable.ClarificationItemBase {

    public final Integer dialogId;
    public final CharSequence message;
    public final String title;
    public final PrivacyDisplayMode privacyMode;
    public final boolean linkified;
    public final boolean highlighted;

    /**
     * Reads through the builder's static accessors. The result is identical to reading the
     * builder's public fields directly.
     */
    public TradeDetailItem(Builder builder) {
        this.title = Builder.getTitle(builder);
        this.message = Builder.getMessage(builder);
        this.privacyMode = Builder.getPrivacyMode(builder);
        this.linkified = Builder.isLinkified(builder);
        this.highlighted = Builder.isHighlighted(builder);
        this.dialogId = Builder.getDialogId(builder);
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isLinkified() {
        return linkified;
    }

    public String getTitle() {
        return title;
    }

    public PrivacyDisplayMode getPrivacyMode() {
        return privacyMode;
    }

    /**
     * A null result means the row has no info icon and is not clickable.
     */
    public Integer getDialogId() {
        return dialogId;
    }

    public CharSequence getMessage() {
        return message;
    }

    /**
     * The four constructor values are final. The two optional values can be set in any order
     * because each setter returns the same builder for chaining.
     */
    public static class Builder {
        public final CharSequence message;
        public final String title;
        public final PrivacyDisplayMode privacyMode;
        public final boolean linkified;
        public boolean highlighted;
        /**
         * Left null unless setDialogId is called; null is what
         * ContractClarificationViewHolder.bindDialogId treats as "no dialog".
         */
        public Integer dialogId;

        public Builder(String title, CharSequence message, PrivacyDisplayMode privacyMode, boolean linkified) {
            this.title = title;
            this.message = message;
            this.privacyMode = privacyMode;
            this.linkified = linkified;
        }

        public Builder setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        public Builder setDialogId(Integer dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static CharSequence getMessage(Builder builder) {
            return builder.message;
        }

        public static PrivacyDisplayMode getPrivacyMode(Builder builder) {
            return builder.privacyMode;
        }

        public static boolean isLinkified(Builder builder) {
            return builder.linkified;
        }

        public static boolean isHighlighted(Builder builder) {
            return builder.highlighted;
        }

        public static Integer getDialogId(Builder builder) {
            return builder.dialogId;
        }
    }

    /**
     * Equivalent to calling the constructor; it exists so that construction reads as a factory
     * call.
     */
    public static TradeDetailItem fromBuilder(Builder builder) {
        return new TradeDetailItem(builder);
    }
}
