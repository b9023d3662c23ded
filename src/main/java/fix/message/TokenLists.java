package fix.message;

import fields.FieldDefs;

import java.util.List;

/**
 * Queries on the token list of a message (ServerMessage.tokens).
 */
public final class TokenLists {

    public static boolean contains(List tokens, FieldDefs.ColumnKey key) {
        for (Object token : tokens) {
            if (((MessageToken) token).getTag() == key.getTag()) {
                return true;
            }
        }
        return false;
    }
}
