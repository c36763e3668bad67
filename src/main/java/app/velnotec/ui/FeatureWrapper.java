/*
 * Adapts a Feature to a two-argument invoke that dispatches to SettingsActivityKt according to
 * kind.
 */
package app.velnotec.ui;

import unnamed.ss;
import unnamed.vf;

// Composable lambda over a Feature; kind selects which content is rendered.
public final class FeatureWrapper implements ss {
  public final int kind;

  public final Feature feature;

  public FeatureWrapper(Feature feature, int kind) {
    this.kind = kind;
    this.feature = feature;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    vf composerArg = (vf) composer;
    int bits = (Integer) changed;
    // Only kind 0 yields featureTitle; every other value, negatives included, falls to
    // featureDescription. changed must be a non-null Integer.
    switch (kind) {
      case 0:
        return SettingsActivityKt.featureTitle(feature, composerArg, bits);
      default:
        return SettingsActivityKt.featureDescription(feature, composerArg, bits);
    }
  }
}
