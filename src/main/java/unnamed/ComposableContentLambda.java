/*
 * The composable bodies of the settings screen, picked by their number: 13 is the BtuApp tree,
 * 14 to 29 the texts of ComposableSingletons$SettingsActivityKt, in the order of its fields.
 */
package unnamed;

import app.velnotec.ui.ComposableSingletons$SettingsActivityKt;

public final class ComposableContentLambda implements ss {
    private final int number;

    public ComposableContentLambda(int number) {
        this.number = number;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        vf c = (vf) composer;
        int bits = (Integer) changed;
        switch (number) {
            case 13: return ComposableSingletons$SettingsActivityKt.showBtuApp(c, bits);
            case 14: return ComposableSingletons$SettingsActivityKt.showAppName(c, bits);
            case 15: return ComposableSingletons$SettingsActivityKt.showAboutProjectTitle(c, bits);
            case 16: return ComposableSingletons$SettingsActivityKt.showAboutVersionTitle(c, bits);
            case 17: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleE(c, bits);
            case 18: return ComposableSingletons$SettingsActivityKt.showUpdateChecking(c, bits);
            case 19: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleF(c, bits);
            case 20: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleD(c, bits);
            case 21: return ComposableSingletons$SettingsActivityKt.showUpdateReady(c, bits);
            case 22: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleH(c, bits);
            case 23: return ComposableSingletons$SettingsActivityKt.showUpdateNeedPermission(c, bits);
            case 24: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitle(c, bits);
            case 25: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleC(c, bits);
            case 26: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleB(c, bits);
            case 27: return ComposableSingletons$SettingsActivityKt.showUpdateFailed(c, bits);
            case 28: return ComposableSingletons$SettingsActivityKt.showUpdateLatestTitleG(c, bits);
            case 29: return ComposableSingletons$SettingsActivityKt.showUpdateTapCheck(c, bits);
            default: throw new IllegalArgumentException("no composable body " + number);
        }
    }
}
