package profiling;

/**
 * A step applied to a flow's model (LorvaViaFragmentController.ensureModel): it sets the model up
 * and answers a result.
 */
public interface ModelFunction extends Transform<Object, Object> {
    @Override
    Object apply(Object model);
}
