/* Stand-in for AndroidX's ComponentActivity. */
package unnamed;

import android.app.Activity;

public class xe extends Activity {
}
