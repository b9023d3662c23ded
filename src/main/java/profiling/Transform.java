package profiling;

/**
 * A step applied to a value that answers a result (LorvaViaFragmentController.ensureModel sets a
 * flow's model up with one).
 */
public interface Transform<A, B> {
    B apply(A value);
}
