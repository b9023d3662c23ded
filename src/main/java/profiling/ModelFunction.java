package profiling;

/**
 * A step applied to a flow's model (LorvaViaFragmentController.ensureModel): it sets the model up
 * and answers a result.
 */
public interface ModelFunction {
    Object apply(Object model);
}
