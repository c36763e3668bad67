/*
 * The root of the settings screen, picked by its number: 0 is the theme around the BtuApp tree.
 */
package unnamed;

import app.velnotec.ui.ComposableSingletons$SettingsActivityKt;

public final class RootContentLambda implements ss {
    private final int number;

    public RootContentLambda(int number) {
        this.number = number;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        if (number != 0) {
            throw new IllegalArgumentException("no root body " + number);
        }
        return ComposableSingletons$SettingsActivityKt.showTheme((vf) composer, (Integer) changed);
    }
}
