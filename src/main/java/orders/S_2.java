package orders;

/**
 * The order types that the orders page lists (AbstractOrdersPage.orderTypes). The first commit
 * names them only by these codes and gives neither their type nor their values, and nothing reads
 * the list's elements, so each code is an opaque token of its own.
 */
public final class S_2 {
    public static final Object a = new Object();
    public static final Object b = new Object();
    public static final Object c = new Object();
    public static final Object d = new Object();
    public static final Object e = new Object();
    public static final Object g = new Object();
    public static final Object i = new Object();
    public static final Object j = new Object();
    public static final Object k = new Object();
    public static final Object l = new Object();
    public static final Object t = new Object();
    public static final Object w = new Object();
    public static final Object x = new Object();
    public static final Object y = new Object();
    public static final Object E = new Object();
    public static final Object F = new Object();
    public static final Object G = new Object();
    public static final Object I = new Object();
    public static final Object J = new Object();
    public static final Object V = new Object();
    public static final Object W = new Object();
    public static final Object Y = new Object();

    private S_2() {
    }
}
