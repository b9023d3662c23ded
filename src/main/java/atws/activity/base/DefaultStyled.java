/*
 * Default style hook returning an empty optional, plus an empty setup callback.
 */
package atws.activity.base;

import utils.OptionalValue;

public interface DefaultStyled {

    default OptionalValue getDefaultStyle() {
        return OptionalValue.empty();
    }

    default void  onSetupComplete() {};
}
