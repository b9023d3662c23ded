package atws.shared.fyi;

/**
 * The list logic of the notifications screen.
 */
public class FyiListLogic extends BaseFyiListLogic {

    public FyiListLogic(FyiScreen screen) {
        super(screen);
    }
}
