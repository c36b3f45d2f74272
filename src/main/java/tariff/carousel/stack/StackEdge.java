package tariff.carousel.stack;

/** Edge of the stack, with the direction sign used for offsets from it. */
public enum StackEdge {
    /**
     * Declaration order sets the ordinals 0 to 3; reordering changes them.
     */
    LEFT(1),
    RIGHT(-1),
    TOP(1),
    BOTTOM(-1);

    public int offset;

    private StackEdge(int offset) {
        this.offset = offset;
    }
}
