/*
 * Holds one prebuilt composable lambda for each text or root element of the settings screen. Each
 * lambda is created once when the class loads and is handed out by getters. Public entry methods
 * forward to private Content methods. Each Content method checks bits of changed through the
 * composer. When the check passes it renders a string resource through bv0.b, the BtuApp tree, or
 * BtuTheme around the BtuApp lambda; otherwise it calls R. SettingsActivity installs the theme
 * lambda as its content, and the theme content receives the BtuApp lambda as an argument, so that
 * lambda is nested inside it.
 */
package app.velnotec.ui;

import app.velnotec.R;

import unnamed.ComposableContentLambda;
import unnamed.bv0;
import unnamed.cf;
import unnamed.RootContentLambda;
import unnamed.dy0;
import unnamed.kt;
import unnamed.ss;
import unnamed.vf;
import unnamed.xz;

// Composable lambda singleton container
public final class ComposableSingletons$SettingsActivityKt {
  /**
   * Single shared instance through which SettingsActivity reads the theme lambda. The getters
   * return static fields, so every caller shares the same lambda objects.
   */
  public static final ComposableSingletons$SettingsActivityKt INSTANCE = new ComposableSingletons$SettingsActivityKt();
  /**
   * Passed by showThemeContent into BtuTheme, so this lambda reaches the screen through the theme
   * lambda as well as through its own getter.
   */
  private static final ss showBtuAppLambda = new cf(1056959971, false, new ComposableContentLambda(13));
  /**
   * Built from a RootContentLambda with index 0, unlike the seventeen other fields, which use
   * ComposableContentLambda with indices 13 through 29.
   */
  private static final ss showThemeLambda = new cf(-2071937488, false, new RootContentLambda(0));
  private static final ss showAppNameLambda = new cf(-1517645771, false, new ComposableContentLambda(14));
  private static final ss showAboutProjectTitleLambda = new cf(1316680876, false, new ComposableContentLambda(15));
  private static final ss showAboutVersionTitleLambda = new cf(1603317859, false, new ComposableContentLambda(16));
  /**
   * Eight fields end in Content methods that render R.string.update_latest_title: this one and the
   * plain, B, C, D, F, G and H variants. Changing the text of one of them means editing its own
   * Content method, while changing the resource affects all eight.
   */
  private static final ss showUpdateLatestTitleELambda = new cf(-1344015927, false, new ComposableContentLambda(17));
  private static final ss showUpdateCheckingLambda = new cf(2146727628, false, new ComposableContentLambda(18));
  private static final ss showUpdateLatestTitleFLambda = new cf(2011207218, false, new ComposableContentLambda(19));
  private static final ss showUpdateLatestTitleDLambda = new cf(-2047590255, false, new ComposableContentLambda(20));
  private static final ss showUpdateReadyLambda = new cf(-1812492076, false, new ComposableContentLambda(21));
  private static final ss showUpdateLatestTitleHLambda = new cf(-1811420432, false, new ComposableContentLambda(22));
  private static final ss showUpdateNeedPermissionLambda = new cf(-1576322253, false, new ComposableContentLambda(23));
  private static final ss showUpdateLatestTitleLambda = new cf(-1575250609, false, new ComposableContentLambda(24));
  private static final ss showUpdateLatestTitleCLambda = new cf(-1339080786, false, new ComposableContentLambda(25));
  private static final ss showUpdateLatestTitleBLambda = new cf(-1102910963, false, new ComposableContentLambda(26));
  private static final ss showUpdateFailedLambda = new cf(-867812784, false, new ComposableContentLambda(27));
  private static final ss showUpdateLatestTitleGLambda = new cf(-866741140, false, new ComposableContentLambda(28));
  private static final ss showUpdateTapCheckLambda = new cf(-631642961, false, new ComposableContentLambda(29));

  // Entry points called by the lambda classes that back the fields above.
  public static dy0 showAppName(vf composer, int changed) {
    // Each public entry method only forwards both arguments to its private Content counterpart and
    // returns that method's dy0 result unchanged.
    return showAppNameContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleH(vf composer, int changed) {
    return showUpdateLatestTitleHContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleG(vf composer, int changed) {
    return showUpdateLatestTitleGContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitle(vf composer, int changed) {
    return showUpdateLatestTitleContent(composer, changed);
  }

  public static dy0 showAboutVersionTitle(vf composer, int changed) {
    return showAboutVersionTitleContent(composer, changed);
  }

  public static dy0 showAboutProjectTitle(vf composer, int changed) {
    return showAboutProjectTitleContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleC(vf composer, int changed) {
    return showUpdateLatestTitleCContent(composer, changed);
  }

  public static dy0 showUpdateNeedPermission(vf composer, int changed) {
    return showUpdateNeedPermissionContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleE(vf composer, int changed) {
    return showUpdateLatestTitleEContent(composer, changed);
  }

  public static dy0 showUpdateReady(vf composer, int changed) {
    return showUpdateReadyContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleD(vf composer, int changed) {
    return showUpdateLatestTitleDContent(composer, changed);
  }

  public static dy0 showUpdateTapCheck(vf composer, int changed) {
    return showUpdateTapCheckContent(composer, changed);
  }

  public static dy0 showUpdateChecking(vf composer, int changed) {
    return showUpdateCheckingContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleB(vf composer, int changed) {
    return showUpdateLatestTitleBContent(composer, changed);
  }

  public static dy0 showUpdateFailed(vf composer, int changed) {
    return showUpdateFailedContent(composer, changed);
  }

  public static dy0 showTheme(vf composer, int changed) {
    // Leads to the root content; the result is always dy0.a, because showThemeContent returns it
    // on both branches.
    return showThemeContent(composer, changed);
  }

  public static dy0 showUpdateLatestTitleF(vf composer, int changed) {
    return showUpdateLatestTitleFContent(composer, changed);
  }

  public static dy0 showBtuApp(vf composer, int changed) {
    return showBtuAppContent(composer, changed);
  }

  /**
   * Pattern shared by every Content method: the composer is cast to kt, and O receives the low bit
   * of changed plus whether the low two bits differ from 2. If O returns true the body runs;
   * otherwise R is called instead. Either way dy0.a is returned, so callers never see a different
   * result.
   */
  private static final dy0 showAboutProjectTitleContent(vf composer, int changed) {
    // Worked values: changed = 0 gives O(0, true); changed = 2 gives O(0, false) because 2 & 3 ==
    // 2; changed = 3 gives O(1, true); changed = 6 gives O(0, false) because 6 & 3 == 2.
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      // The resource id goes to xz.t together with the composer, and its result becomes bv0.b's
      // first argument. The remaining arguments are fixed at null, zeros and false, with the
      // composer passed again before a trailing 0.
      bv0.b(xz.t(composer, R.string.about_project_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showAboutVersionTitleContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.about_version_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showAppNameContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.app_name), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showBtuAppContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      // Unlike the text methods, this body calls SettingsActivityKt.BtuApp directly with the same
      // composer and a fixed 0.
      SettingsActivityKt.BtuApp(composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showThemeContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      // Passes the existing showBtuAppLambda field rather than a new lambda, together with the
      // composer and the fixed value 6, so the theme output includes whatever the BtuApp lambda
      // renders.
      SettingsActivityKt.BtuTheme(showBtuAppLambda, composer, 6);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateCheckingContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_checking), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateFailedContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_failed), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  /**
   * The B through H methods and the unsuffixed title method have identical bodies. They differ
   * only in which field and entry method lead to them.
   */
  private static final dy0 showUpdateLatestTitleBContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleCContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleDContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleEContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleFContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleGContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateLatestTitleHContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_latest_title), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  /**
   * Same guard and call shape as the other text methods; only the resource id,
   * update_need_permission, differs.
   */
  private static final dy0 showUpdateNeedPermissionContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_need_permission), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  private static final dy0 showUpdateReadyContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_ready), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  /**
   * Last of the text methods. Like the others, it reads only its fixed resource id and the changed
   * bits, and keeps no state between calls.
   */
  private static final dy0 showUpdateTapCheckContent(vf composer, int changed) {
    if (((kt) composer).O(changed & 1, (changed & 3) != 2)) {
      bv0.b(xz.t(composer, R.string.update_tap_check), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0);
    } else {
      ((kt) composer).R();
    }
    return dy0.a;
  }

  /**
   * The getters are instance methods over static fields, so they are reached through INSTANCE and
   * return the same object on every call. None of them builds a new lambda.
   */
  public final ss getShowAboutProjectTitleLambda() {
    return showAboutProjectTitleLambda;
  }

  public final ss getShowAboutVersionTitleLambda() {
    return showAboutVersionTitleLambda;
  }

  public final ss getShowAppNameLambda() {
    return showAppNameLambda;
  }

  public final ss getShowBtuAppLambda() {
    return showBtuAppLambda;
  }

  public final ss getShowThemeLambda() {
    return showThemeLambda;
  }

  public final ss getShowUpdateCheckingLambda() {
    return showUpdateCheckingLambda;
  }

  public final ss getShowUpdateFailedLambda() {
    return showUpdateFailedLambda;
  }

  public final ss getShowUpdateLatestTitleBLambda() {
    return showUpdateLatestTitleBLambda;
  }

  public final ss getShowUpdateLatestTitleCLambda() {
    return showUpdateLatestTitleCLambda;
  }

  public final ss getShowUpdateLatestTitleDLambda() {
    return showUpdateLatestTitleDLambda;
  }

  public final ss getShowUpdateLatestTitleFLambda() {
    return showUpdateLatestTitleFLambda;
  }

  public final ss getShowUpdateLatestTitleGLambda() {
    return showUpdateLatestTitleGLambda;
  }

  public final ss getShowUpdateLatestTitleHLambda() {
    return showUpdateLatestTitleHLambda;
  }

  public final ss getShowUpdateLatestTitleLambda() {
    return showUpdateLatestTitleLambda;
  }

  public final ss getShowUpdateLatestTitleELambda() {
    return showUpdateLatestTitleELambda;
  }

  public final ss getShowUpdateNeedPermissionLambda() {
    return showUpdateNeedPermissionLambda;
  }

  public final ss getShowUpdateReadyLambda() {
    return showUpdateReadyLambda;
  }

  /**
   * Returns the lambda whose Content method renders R.string.update_tap_check.
   */
  public final ss getShowUpdateTapCheckLambda() {
    return showUpdateTapCheckLambda;
  }
}
