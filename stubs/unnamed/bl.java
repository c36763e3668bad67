/* Stand-in for Compose's DisposableEffect result: disposed when its view leaves the window. */
package unnamed;

public interface bl {
    void dispose();
}
