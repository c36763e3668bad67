/*
 * Adapts a Section to a two-argument invoke that dispatches to SettingsActivityKt according to
 * kind.
 */
package app.velnotec.ui;

import unnamed.ss;
import unnamed.vf;

// Composable lambda over a Section; kind selects which content is rendered.
public final class SectionWrapper implements ss {
  public final int kind;

  public final Section section;

  public SectionWrapper(Section section, int kind) {
    this.kind = kind;
    this.section = section;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    vf composerArg = (vf) composer;
    int bits = (Integer) changed;
    // Only kind 0 yields sectionIcon; every other value, negatives included, falls to
    // sectionTitle. changed must be a non-null Integer.
    switch (kind) {
      case 0:
        return SettingsActivityKt.sectionIcon(section, composerArg, bits);
      default:
        return SettingsActivityKt.sectionTitle(section, composerArg, bits);
    }
  }
}
