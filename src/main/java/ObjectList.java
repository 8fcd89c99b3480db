/*
 * List class for storing (and searching and operating on) group sprites
 */
public final class ObjectList {
    /**
     * Backing array; only the first size slots hold elements, and removal and clear null the slots
     * they free.
     */
    public Object[] elements;

    public int size;

    public ObjectList() {
        this(8);
    }

    public ObjectList(int initialCapacity) {
        this.elements = new Object[initialCapacity];
        this.size = 0;
    }

    /**
     * Bounds are checked against size, not capacity, so unused slots cannot be read through get.
     */
    public final Object get(int i) {
        if((i >= this.size) || (i < 0))
        throw new ArrayIndexOutOfBoundsException(i);
        return this.elements[i];
    }

    public final void add(Object element) {
        // Capacity doubles when full: the ninth add to a default list grows it from 8 to 16.
        if(this.size >= this.elements.length)
            grow();
        this.elements[this.size++] = element;
    }

    /**
     * Out-of-range indexes are ignored silently.
     */
    public final void removeAt(int i) {
        if(i >= this.size)
            return;
        if(i < 0)
            return;

        // Shifts the tail left by one and nulls the freed last slot: removing index 1 of [a, b, c]
        // leaves [a, c, null].
        this.size--;
        System.arraycopy(this.elements, i + 1, this.elements, i, this.size - i);
        this.elements[this.size] = null;
    }

    /**
     * 删除第一个与指定元素相等的数据
     * @param element
     */
    public final void remove(Object element) {
        // Matches null by identity and anything else by equals; only the first match is removed,
        // so a later duplicate stays.
        if(element == null) {
            for(int i = 0; i < this.size; i++)
                if(this.elements[i] == null) {
                    //此处也可以通过removeAt(index)   来实现
                    this.size--;
                    System.arraycopy(this.elements, i + 1, this.elements, i, this.size - i);
                    this.elements[this.size] = null;
                    break;
                }
        }
        else {
            for(int i = 0; i < this.size; i++)
                if(element.equals(this.elements[i])) {
                    this.size--;
                    System.arraycopy(this.elements, i + 1, this.elements, i, this.size - i);
                    this.elements[this.size] = null;
                    break;
                }
        }
    }

    public final int indexOf(Object element) {
        return indexOf(element, 0);
    }

    /**
     * Searches from start and returns the first match at or after it, or -1.
     */
    public final int indexOf(Object element, int start) {
        if(element == null) {
            for(int i = start; i < this.size; i++)
                if(this.elements[i] == null)
                    return i;
        }
        else {
            for(int i = start; i < this.size; i++)
                if(element.equals(this.elements[i]))
                    return i;
        }
        return -1;
    }

    public final void clear() {
        // move through and explicitly null all references for GC
        for(int i = this.size; --i >= 0;)
            this.elements[i] = null;
        this.size = 0;
    }

    /**
     * Copies every slot into an array twice as long.
     */
    private void grow() {
        Object[] expanded = new Object[this.elements.length * 2];
        System.arraycopy(this.elements, 0, expanded, 0, this.elements.length);
        elements = expanded;
    }
}
