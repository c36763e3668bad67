/* Stand-in for Compose's Composer; kt is the one this stand-in runs with. */
package unnamed;

public interface vf {
}
