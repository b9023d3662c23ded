package lorvavia;

/**
 * The filter of the challenge-response field: only letters and digits reach it (the challenge
 * text is copied with its spaces and dashes).
 */
public class TooltipManager extends UsernameInputFilter {

    @Override
    public boolean keeps(char c) {
        return Character.isLetterOrDigit(c);
    }
}
