/* Stand-in for Compose's composable-lambda holder: runs the block it was made with. */
package unnamed;

public final class cf implements ss {
    private final ss block;

    public cf(int key, boolean tracked, ss block) {
        this.block = block;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        return block.invoke(composer, changed);
    }
}
