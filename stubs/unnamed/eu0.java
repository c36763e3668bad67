/* Stand-in for AndroidX's edge-to-edge system bar style: the light and dark scrims and the detector. */
package unnamed;

public final class eu0 {
    final int a;
    final int b;
    final du0 c;

    public eu0(int lightScrim, int darkScrim, du0 detector) {
        a = lightScrim;
        b = darkScrim;
        c = detector;
    }
}
