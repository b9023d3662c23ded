package atws.activity.navmenu;

import app.lorvavia.merchant.Card;

/**
 * The drawer's debit cards section: a header that expands into a row for each of the user's cards.
 */
public class DebitCardsMenuItem extends ExpandableMenuItem {

    @SuppressWarnings("unchecked")
    public DebitCardsMenuItem(NavMenuCardsItem cardsItem) {
        super(Type.EXPANDABLE, cardsItem);
        for (Card card : cardsItem.getCards()) {
            getChildren().add(new DebitCardMenuItem(card));
        }
    }
}
