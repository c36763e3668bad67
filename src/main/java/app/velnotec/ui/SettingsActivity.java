/*
 * Sets up window styling and installs the theme lambda as this activity's content in onCreate. It
 * builds two eu0 values and picks a kn implementation once per process by API level. It makes sure
 * the decor holds one marker view tagged with a kn, runs the resulting hn and applies impl.a to
 * the window before the content is set.
 */
package app.velnotec.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import unnamed.du0;
import unnamed.eu0;
import unnamed.hn;
import unnamed.in;
import unnamed.jn;
import unnamed.kn;
import unnamed.ln;
import unnamed.mn;
import unnamed.mz;
import unnamed.nn;
import unnamed.on;
import unnamed.pf;
import unnamed.ss;
import unnamed.xe;
import unnamed.xz;
import unnamed.ye;
import unnamed.zz;

public final class SettingsActivity extends xe {
  public static final int $stable = 8;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    du0 statusBarDetector = new du0(0);
    eu0 statusBarStyle = new eu0(0, 0, statusBarDetector);
    int lightScrim = jn.a;
    int darkScrim = jn.b;
    du0 navigationBarDetector = new du0(0);
    eu0 navigationBarStyle = new eu0(lightScrim, darkScrim, navigationBarDetector);
    View decorView = getWindow().getDecorView();
    // Pick the implementation for the running API level once and cache it.
    kn impl = jn.c;
    // jn.c is a static cache, so later activities reuse the first choice. For example, SDK 33
    // fails the 35 check but passes 30 and gets nn, while SDK 27 falls through to the base kn.
    if (impl == null) {
      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= 35) {
        impl = new on();
      } else if (sdk >= 30) {
        impl = new nn();
      } else if (sdk >= 29) {
        impl = new mn();
      } else if (sdk >= 28) {
        impl = new ln();
      } else {
        impl = new kn();
      }
      jn.c = impl;
    }
    hn updater = new hn(impl, statusBarStyle, navigationBarStyle, this, decorView);
    ViewGroup decorGroup = (ViewGroup) decorView;
    // Add a hidden marker view unless a child tagged with an implementation already exists.
    int index = 0;
    while (true) {
      if (index >= decorGroup.getChildCount()) {
        View marker = new in(updater, decorGroup.getContext());
        marker.setTag(impl);
        marker.setVisibility(View.GONE);
        marker.setWillNotDraw(true);
        decorGroup.addView(marker);
        break;
      }
      View child = decorGroup.getChildAt(index);
      if (child == null) {
        throw new IndexOutOfBoundsException();
      }
      // Any child whose tag is a kn, not only this impl, stops the search, so running this again
      // on the same decor adds no second marker.
      if (child.getTag() instanceof kn) {
        break;
      }
      index++;
    }
    updater.run();
    impl.a(getWindow());
    ss content = ComposableSingletons$SettingsActivityKt.INSTANCE.getShowThemeLambda();
    View firstChild = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    pf existing = firstChild instanceof pf ? (pf) firstChild : null;
    // A pf already sitting first under android.R.id.content is reused with the new content, and
    // the method returns before the owner tags and setContentView.
    if (existing != null) {
      existing.setParentCompositionContext(null);
      existing.setContent(content);
      return;
    }
    pf composeView = new pf(this);
    composeView.setParentCompositionContext(null);
    composeView.setContent(content);
    // Each of the three decor tags is set to this activity only when its lookup returns null, so
    // an owner that is already present is kept.
    if (mz.f(decorView) == null) {
      decorView.setTag(2131034216, this);
    }
    if (zz.w(decorView) == null) {
      decorView.setTag(2131034220, this);
    }
    if (xz.h(decorView) == null) {
      decorView.setTag(2131034219, this);
    }
    setContentView(composeView, ye.a);
  }
}
