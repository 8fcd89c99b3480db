/*
 * A full-screen canvas that runs a cooperative event scheduler and a layered painter. startEvent,
 * startOneShot, stopEvent and pauseEvent edit rows of an EventSlot and keep the slot in
 * activeSlots while it has active rows. run, queued through Display.callSerially, fires each due
 * row's onTick, then sleeps and queues itself again until paused. paint walks drawLists layer by
 * layer, and addToDraw appends to them. Times are milliseconds since startTime, which resume moves
 * forward by the paused span.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable {

    // Slot storage
    protected EventSlot[] activeSlots = new EventSlot[64];
    private int activeCount = 0;
    private int[] freeSlots = new int[64];
    /**
     * -1 means the free-index stack is empty.
     */
    private int freeTop = -1;

    // Drawable layers
    protected EventSlot[][] drawLists = new EventSlot[16][];
    /**
     * Entries used in each of the 16 layer lists.
     */
    protected int[] drawCounts = new int[16];
    /**
     * The highest layer ever added; paint and reset stop there.
     */
    protected int maxDrawLayer = -1;

    // Temporary layers
    protected EventSlot[][] tempLists = new EventSlot[20][];
    /**
     * reset is what empties these.
     */
    protected int[] tempCounts = new int[20];

    /**
     * Set at the end of each run pass. Event start and freeze times are taken from it, not from
     * the clock.
     */
    protected int frameTime = 0;
    private long startTime = 0;
    private long pausedAt = 0;
    /**
     * Used whenever a null slot is passed. It forwards ticks to onEvent and drawing to paintLayer.
     */
    protected EventSlot defaultSlot = null;

    int spareX, spareY;

    /**
     * Starts true so that the first resume from showNotify queues the loop.
     */
    public boolean paused = true;
    public int keyMask = 0;
    public MIDlet midlet = null;
    boolean stopped = false;
    /** True while a pass of run is queued, so resume never queues a second loop. */
    private boolean queued = false;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;

        // An anonymous subclass with 8 rows that routes callbacks back to this canvas.
        defaultSlot = new EventSlot(8) {
            private final GameCanvas canvas;

            {
                canvas = GameCanvas.this;
            }

            public final void paintLayer(Graphics graphics, int layer) {
                this.canvas.paintLayer(graphics, layer);
            }

            public final void onTick(int event, int time) {
                this.canvas.onEvent(event, time);
            }
        };
    }

    /**
     * Layers are painted in ascending order. Within a layer, entries go from last to first, so the
     * earliest entry added is painted last, on top.
     */
    public void paint(Graphics graphics) {
        for (int layer = 0; layer <= this.maxDrawLayer; ++layer) {
            if (this.drawCounts[layer] > 0) {
                int index = this.drawCounts[layer];
                // Because the scan runs downward, shifting the tail left over a null entry never
                // moves an entry that has not been visited yet. Example: count 3 with entry 1 null
                // gives count 2, entry 2 moved to 1, and slot 2 cleared.
                while (--index >= 0) {
                    if (this.drawLists[layer][index] == null) {
                        // 移除空位并压缩列表
                        --this.drawCounts[layer];
                        System.arraycopy(this.drawLists[layer], index + 1, this.drawLists[layer], index,
                                this.drawCounts[layer] - index);
                        this.drawLists[layer][this.drawCounts[layer]] = null;
                        continue;
                    }
                    this.drawLists[layer][index].paintLayer(graphics, layer);
                }
            }
        }
    }

    /**
     * The loop sees paused at the end of its next pass and stops queuing itself.
     */
    protected final void hideNotify() {
        this.pause();
    }

    protected final void showNotify() {
        // Cleared so that keys held while the canvas was hidden don't stay pressed.
        this.keyMask = 0;
        this.resume();
    }

    // Main event loop

    public final void run() {
        // Cleared first because this pass is now running; only the requeue at the end or resume
        // sets it again.
        this.queued = false;
        if (this.stopped) {
            return;
        }

        // Time since startTime, which leaves out paused spans.
        int now = (int) (System.currentTimeMillis() - this.startTime);
        int slotIndex = this.activeCount;

        while (--slotIndex >= 0) {
            if (null == this.activeSlots[slotIndex]) {
                continue;
            }

            EventSlot slot = this.activeSlots[slotIndex];
            // Rows are checked from last to first.
            int event = slot.slotData.length;

            while (--event >= 0) {
                // Read again for each row, since an onTick handler may replace slotData through
                // grow.
                int[][] data = slot.slotData;
                // registered, not frozen, and its interval has elapsed
                if (data[event][0] != 0 && (data[event][0] & 1073741824) == 0 && now - data[event][1] > data[event][2]) {
                    release:
                    {
                        // Bit 29 marks a one-shot. The row is cleared and, when the slot has no
                        // active rows left, its entry becomes a hole whose index is pushed on
                        // freeSlots. If the slot is not found, break release skips that
                        // bookkeeping, but onTick still runs.
                        if ((data[event][0] & 536870912) != 0) {
                            data[event][0] = 0;
                            --slot.activeCount;

                            if (slot.activeCount <= 0) {
                                int free = this.activeCount;

                                do {
                                    if (--free < 0) {
                                        break release;
                                    }
                                } while (this.activeSlots[free] != slot);

                                this.activeSlots[free] = null;
                                this.freeSlots[++this.freeTop] = free;
                            }
                        } else {
                            // A repeating row restarts its interval from now. The test is strictly
                            // greater, so a 500 ms row started at 1000 first fires at 1501 or
                            // later.
                            data[event][1] = now;
                        }
                    }

                    // Called after the bookkeeping, so a handler can register the same index
                    // again.
                    slot.onTick(event, now);
                }
            }
        }

        // Measured after all handlers have run.
        this.frameTime = (int) (System.currentTimeMillis() - this.startTime);

        int spent;
        // A pass shorter than 25 ms is followed by a 50 ms sleep, for example 10 ms of work then
        // 50 ms of sleep; longer passes only yield.
        if ((spent = this.frameTime - now) < 25) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
        } else {
            Thread.yield();
        }

        // queued is set before the call so that a resume in between won't queue a second pass.
        if (!this.paused) {
            this.queued = true;
            Display.getDisplay(this.midlet).callSerially(this);
        }
    }

    /**
     * Digit keys set bit keyCode - 30; with MIDP's KEY_NUM0 of 48, digits 0-9 map to bits 18-27.
     * Pound sets bit 16, star bit 17, -6 bit 13 and -7 bit 14. Other keys map through
     * getGameAction, where actions 1-12 set the bit of the same number.
     */
    public void keyPressed(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            this.keyMask |= 1 << keyCode - 30;
        } else if (keyCode == KEY_POUND) {
            this.keyMask |= 65536;
        } else if (keyCode == KEY_STAR) {
            this.keyMask |= 131072;
        } else if (keyCode == -6) {
            this.keyMask |= 8192;
        } else if (keyCode == -7) {
            this.keyMask |= 16384;
        } else if ((keyCode = this.getGameAction(keyCode)) >= 1 && keyCode <= 12) {
            this.keyMask |= 1 << keyCode;
        }
    }

    /**
     * Clears the bits keyPressed sets; each negative constant is the complement of its bit, for
     * example -65537 is ~65536.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            this.keyMask &= ~(1 << keyCode - 30);
        } else if (keyCode == KEY_POUND) {
            this.keyMask &= -65537;
        } else if (keyCode == KEY_STAR) {
            this.keyMask &= -131073;
        } else if (keyCode == -6) {
            this.keyMask &= -8193;
        } else if (keyCode == -7) {
            this.keyMask &= -16385;
        } else if ((keyCode = this.getGameAction(keyCode)) >= 1 && keyCode <= 12) {
            this.keyMask &= ~(1 << keyCode);
        }
    }

    public final void pause() {
        // A second pause keeps the first one's time, so resume subtracts the whole span.
        if (!this.paused) {
            this.pausedAt = System.currentTimeMillis();
        }
        this.paused = true;
    }

    public final void resume() {
        // The paused check keeps a second resume from queuing a second loop, and queued keeps a
        // pass still queued from before the pause from running beside a new one.
        if (this.paused) {
            if (!this.queued) {
                this.queued = true;
                Display.getDisplay(this.midlet).callSerially(this);
            }
            this.paused = false;
            // Moves the time base forward by the pause length: paused at 10000 and resumed at
            // 13000 adds 3000, so now continues where it stopped.
            this.startTime += System.currentTimeMillis() - this.pausedAt;
        }
    }

    /**
     * Clears every row's flags and every slot's count, empties activeSlots and the free stack,
     * nulls all draw and temp entries and drops their arrays, then asks for garbage collection.
     * Row times and intervals are left as they are.
     */
    public final void reset() {
        int slotIndex = this.activeCount;

        int index;
        while (--slotIndex >= 0) {
            if (this.activeSlots[slotIndex] != null) {
                index = this.activeSlots[slotIndex].slotData.length;

                while (--index >= 0) {
                    this.activeSlots[slotIndex].slotData[index][0] = 0;
                }

                this.activeSlots[slotIndex].activeCount = 0;
                this.activeSlots[slotIndex] = null;
            }
        }

        this.activeCount = 0;
        this.freeTop = -1;

        int layer = this.maxDrawLayer + 1;

        while (--layer >= 0) {
            for (index = this.drawCounts[layer]; --index >= 0;
                 this.drawLists[layer][index] = null) {
            }

            this.drawCounts[layer] = 0;
            this.drawLists[layer] = null;
        }

        this.maxDrawLayer = -1;

        layer = 20;

        while (--layer >= 0) {
            for (index = this.tempCounts[layer]; --index >= 0;
                 this.tempLists[layer][index] = null) {
            }

            this.tempCounts[layer] = 0;
            this.tempLists[layer] = null;
        }

        System.gc();
    }

    /**
     * Registers a repeating event. A slot with no active rows is first placed in a free hole or
     * appended at activeCount. Restarting an active index keeps the count unchanged and clears any
     * freeze, since the flags are overwritten.
     */
    public final void startEvent(EventSlot slot, int index, int duration) {
        EventSlot target = slot == null ? this.defaultSlot : slot;

        if (target.activeCount == 0) {
            if (this.freeTop >= 0) {
                this.activeSlots[this.freeSlots[this.freeTop--]] = target;
            } else {
                this.activeSlots[this.activeCount++] = target;
            }
        }

        // Example: index 10 with 4 rows grows to 8, then to 16.
        while (index >= target.slotData.length) {
            target.grow();
        }

        if (target.slotData[index][0] == 0) {
            target.activeCount++;
        }

        // Only bit 31 is set: the row is non-zero, so registered, with no one-shot or frozen bit.
        target.slotData[index][0] = Integer.MIN_VALUE;
        target.slotData[index][1] = this.frameTime;
        target.slotData[index][2] = duration;
    }

    /**
     * The same as startEvent except that bit 29 is also set, so run clears the row after it fires
     * once.
     */
    public final void startOneShot(EventSlot slot, int index, int duration) {
        EventSlot target = slot == null ? this.defaultSlot : slot;

        if (target.activeCount == 0) {
            if (this.freeTop >= 0) {
                this.activeSlots[this.freeSlots[this.freeTop--]] = target;
            } else {
                this.activeSlots[this.activeCount++] = target;
            }
        }

        while (index >= target.slotData.length) {
            target.grow();
        }

        if (target.slotData[index][0] == 0) {
            ++target.activeCount;
        }

        // Bits 31 and 29.
        target.slotData[index][0] = -1610612736;
        target.slotData[index][1] = this.frameTime;
        target.slotData[index][2] = duration;
    }

    /**
     * An index out of range or a row already at 0 is ignored. Stopping the last active row takes
     * the slot out of activeSlots; the search returns quietly if the slot isn't listed.
     */
    public final void stopEvent(EventSlot slot, int index) {
        EventSlot target = slot == null ? this.defaultSlot : slot;

        if (target.slotData.length > index && target.slotData[index][0] != 0) {
            target.slotData[index][0] = 0;
            --target.activeCount;

            if (target.activeCount <= 0) {
                int free = this.activeCount;

                do {
                    if (--free < 0) {
                        return;
                    }
                } while (this.activeSlots[free] != target);

                this.activeSlots[free] = null;
                this.freeSlots[++this.freeTop] = free;
            }
        }
    }

    public void paintLayer(Graphics graphics, int layer) {
    }

    public void onEvent(int event, int time) {
    }

    /**
     * Freezing ORs the elapsed time into the low 28 bits; a row already frozen keeps its time.
     * Thawing rebases the start and keeps bits 31, 29 and 28 (mask 0xB0000000). For example, a row
     * started at 1000 and frozen at 1300 stores 300. Thawed at 5000, its start becomes 4700.
     */
    public final void pauseEvent(EventSlot slot, int index, boolean freeze) {
        EventSlot target = slot == null ? this.defaultSlot : slot;

        if (target.slotData.length > index && target.slotData[index][0] != 0) {
            if (freeze) {
                if ((target.slotData[index][0] & 1073741824) == 0) {
                    // Since bit 30 is clear here, the elapsed time lands in the low 28 bits. It is
                    // recovered intact only while it stays below 268435456 ms.
                    target.slotData[index][0] |= 1073741824 + (this.frameTime - target.slotData[index][1]);
                }
            } else if ((target.slotData[index][0] & 1073741824) != 0) {
                target.slotData[index][1] = this.frameTime - (target.slotData[index][0] & 268435455);
                target.slotData[index][0] &= -1342177280;
            }
        }
    }

    /**
     * The whole-slot form of pauseEvent: freezing skips empty and already frozen rows, and thawing
     * touches only frozen rows.
     */
    public final void pauseAll(EventSlot slot, boolean freeze) {
        EventSlot target = slot == null ? this.defaultSlot : slot;
        int index;

        if (freeze) {
            for (index = target.slotData.length; --index >= 0;) {
                if (target.slotData[index][0] != 0 && (target.slotData[index][0] & 1073741824) == 0) {
                    target.slotData[index][0] |= 1073741824 + (this.frameTime - target.slotData[index][1]);
                }
            }
        } else {
            for (index = target.slotData.length; --index >= 0;) {
                if ((target.slotData[index][0] & 1073741824) != 0) {
                    target.slotData[index][1] = this.frameTime - (target.slotData[index][0] & 268435455);
                    target.slotData[index][0] &= -1342177280;
                }
            }
        }
    }

    /**
     * The layer must be below 16. Each layer list holds 16 entries and is never grown here. The
     * same slot can be added more than once.
     */
    public final void addToDraw(EventSlot slot, int layer) {
        if (layer > this.maxDrawLayer) {
            this.maxDrawLayer = layer;
        }

        // After reset the list is null again, so it is reallocated on the first add.
        if (this.drawCounts[layer] == 0 && this.drawLists[layer] == null) {
            this.drawLists[layer] = new EventSlot[16];
        }

        this.drawLists[layer][this.drawCounts[layer]++] = slot == null ? this.defaultSlot : slot;
    }
}
