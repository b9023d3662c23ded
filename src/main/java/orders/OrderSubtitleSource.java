package orders;

/**
 * What a ticket's title shows under an option's or a physical contract's name, when the ticket has
 * its own text for it (else the record's display name is shown).
 */
public interface OrderSubtitleSource {
    CharSequence getSubtitle();
}
