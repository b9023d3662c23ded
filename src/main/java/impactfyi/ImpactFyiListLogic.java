package impactfyi;

import atws.shared.fyi.BaseFyiListLogic;
import atws.shared.fyi.FyiScreen;

/**
 * The list logic of the Impact notifications screen.
 */
public class ImpactFyiListLogic extends BaseFyiListLogic {

    public ImpactFyiListLogic(FyiScreen screen) {
        super(screen);
    }
}
