/* Stand-in for Compose's int state: setting another value runs the change action (recomposition). */
package unnamed;

public final class j70 {
    private int value;
    private final Runnable onChange;

    public j70(int value, Runnable onChange) {
        this.value = value;
        this.onChange = onChange;
    }

    public int getIntValue() {
        return value;
    }

    public void setIntValue(int value) {
        if (value != this.value) {
            this.value = value;
            onChange.run();
        }
    }
}
