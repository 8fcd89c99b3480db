/*
 * Holds one object's timed events as rows of three ints that GameCanvas reads and writes.
 * Subclasses receive fired events through onTick and drawing through paintLayer.
 */
import javax.microedition.lcdui.Graphics;

public class EventSlot {

    // rows: [0]=registration flags, [1]=start/last fire time, [2]=interval
    protected int[][] slotData = null;
    /**
     * The number of rows with non-zero flags; GameCanvas keeps the slot in activeSlots while this
     * is above 0.
     */
    protected int activeCount = 0;

    public EventSlot() {
        this(4);
    }

    public EventSlot(int initialCapacity) {
        this.slotData = new int[initialCapacity][3];
    }

    public void onTick(int eventIndex, int elapsed) {
    }

    public void paintLayer(Graphics graphics, int layer) {
    }

    /**
     * Doubles the row count. The copied rows keep their data, and startEvent calls this until its
     * index fits.
     */
    final void grow() {
        int[][] grown = new int[this.slotData.length * 2][3];
        System.arraycopy(this.slotData, 0, grown, 0, this.slotData.length);
        this.slotData = grown;
    }
}
