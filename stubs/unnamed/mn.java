/* Stand-in for AndroidX's edge-to-edge implementation from API 29. */
package unnamed;

public class mn extends ln {
}
