package atws.activity.navmenu;

import app.lorvavia.merchant.Card;

/**
 * A debit card row of the drawer (DEBIT_CARD): the card itself, which the card row shows; a tap opens its
 * pre-authorization.
 */
public class DebitCardMenuItem extends Card implements NavMenuItem {

    public DebitCardMenuItem(Card card) {
        super(card.getCardId(), card.getTitle(), card.getAmountText() != null ? card.getAmountText().toString() : null);
        setSelected(card.isSelected());
        setStatus(card.isSpendLimitReached());
    }

    @Override
    public Type getType() {
        return Type.DEBIT_CARD;
    }
}
