package contracts;

/**
 * The user's answer to a question the server asked about a request (e.g. a warning to confirm):
 * the id of the question and whether the user confirmed.
 */
public class ReplyData {
    public final String questionId;
    public final boolean confirmed;

    public ReplyData(String questionId, boolean confirmed) {
        this.questionId = questionId;
        this.confirmed = confirmed;
    }
}
