/* Stand-in for AndroidX's edge-to-edge system bar style: the light and dark scrims and the detector. */
package unnamed;

public final class eu0 {
    final int lightScrim;
    final int darkScrim;
    final du0 detector;

    public eu0(int lightScrim, int darkScrim, du0 detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detector = detector;
    }
}
