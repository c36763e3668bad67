/* Stand-in for Compose's two-argument composable lambda (composer, changed bits). */
package unnamed;

public interface ss {
    Object invoke(Object composer, Object changed);
}
