package func;

/**
 * Builds a string piece by piece: the mapper is asked for the piece at index 0, 1, 2, ... until it
 * answers null.
 */
public final class StringGenerator {
    private StringGenerator() {
    }

    public static String generate(Mapper pieces) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; ; i++) {
            Object piece = pieces.map(Integer.valueOf(i));
            if (piece == null) {
                return sb.toString();
            }
            sb.append(piece);
        }
    }
}
