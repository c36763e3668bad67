/* Stand-in for AndroidX's edge-to-edge implementation from API 35. */
package unnamed;

public class on extends nn {
}
