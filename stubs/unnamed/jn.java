/* Stand-in for AndroidX's edge-to-edge defaults: the navigation bar scrims and the chosen kn. */
package unnamed;

import android.graphics.Color;

public final class jn {
    public static final int a = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static final int b = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
    public static kn c;

    private jn() {
    }
}
