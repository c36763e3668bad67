/* Stand-in for the coroutine dispatcher the shrunk code runs blocking work on. */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class hj {
    public static final CoroutineDispatcher g = Dispatchers.getIO();

    private hj() {
    }
}
