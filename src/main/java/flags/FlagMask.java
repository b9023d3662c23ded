package flags;

import java.util.List;

/**
 * A set of flag bits sent as one number (order status filters, clearing intentions, product
 * lists). A mask with no bit set is left out of a request.
 */
public final class FlagMask {
    /** No flag: nothing to send. */
    public static final FlagMask EMPTY = new FlagMask(0L);
    /** No flag, given where a request clears its filters (unsubscribe). */
    public static final FlagMask NONE = new FlagMask(0L);

    private final long m_bits;

    private FlagMask(long bits) {
        m_bits = bits;
    }

    public static FlagMask of(long bits) {
        return bits == 0L ? EMPTY : new FlagMask(bits);
    }

    /** The flags of a list of numbers joined in one mask; null gives EMPTY. */
    public static FlagMask fromList(List flags) {
        long bits = 0L;
        if (flags != null) {
            for (Object flag : flags) {
                if (flag instanceof Number) {
                    bits |= ((Number) flag).longValue();
                }
            }
        }
        return of(bits);
    }

    /** True when the mask is there and has at least one bit. */
    public static boolean isSet(FlagMask mask) {
        return mask != null && mask.m_bits != 0L;
    }

    public static long value(FlagMask mask) {
        return mask == null ? 0L : mask.m_bits;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlagMask && ((FlagMask) o).m_bits == m_bits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_bits);
    }

    @Override
    public String toString() {
        return "FlagMask[" + Long.toBinaryString(m_bits) + "]";
    }
}
