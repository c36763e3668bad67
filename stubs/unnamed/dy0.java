/* Stand-in for kotlin.Unit as the shrunk code returns it. */
package unnamed;

public final class dy0 {
    public static final dy0 a = new dy0();

    private dy0() {
    }
}
