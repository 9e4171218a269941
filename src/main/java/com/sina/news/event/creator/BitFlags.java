/*
 * Keeps five on/off switches packed in the low five bits of one int, each read with its own isXxx
 * method. Only the first three can be set or cleared one at a time; the fourth and fifth change
 * only through setAll or the int passed to the constructor.
 */
package com.sina.news.event.creator;

public class BitFlags {
    private int flags;

    public BitFlags() {
        this(0);
    }

    public BitFlags(int flags) {
        this.flags = flags;
    }

    private void clearBits(int mask) {
        updateBits(0, mask);
    }

    private void setBits(int mask) {
        updateBits(mask, mask);
    }

    /**
     * Bits inside mask take the value from newBits, bits outside keep their old value; with flags
     * 6 (0b0110), setBits(1) gives 1|6 = 7, then clearBits(4) gives 0|(7 & ~4) = 3.
     */
    private void updateBits(int newBits, int mask) {
        flags = (newBits & mask)
                | (flags & ~mask);
    }

    public void setAll(boolean enable) {
        if (enable) {
            // 0x001f covers all five switch bits, so any higher bits given to the constructor
            // survive setAll in both directions.
            setBits(0x001f);
        } else {
            clearBits(0x001f);
        }
    }

    public void setFirst(boolean enable) {
        if (enable) {
            setBits(0x0001);
        } else {
            clearBits(0x0001);
        }
    }

    public void setSecond(boolean enable) {
        if (enable) {
            setBits(0x0002);
        } else {
            clearBits(0x0002);
        }
    }

    public void setThird(boolean enable) {
        if (enable) {
            setBits(0x0004);
        } else {
            clearBits(0x0004);
        }
    }

    public boolean isFirst() {
        return (flags & 0x0001) == 0x0001;
    }

    public boolean isSecond() {
        return (flags & 0x0002) == 0x0002;
    }

    public boolean isThird() {
        return (flags & 0x0004) == 0x0004;
    }

    public boolean isFourth() {
        return (flags & 0x0008) == 0x0008;
    }

    public boolean isFifth() {
        return (flags & 0x0010) == 0x0010;
    }

    public boolean isAll() {
        return (flags & 0x001f) == 0x001f;
    }

    /**
     * Looks at the whole int, so a stray bit above the five switches also makes this false.
     */
    public boolean isEmpty() {
        return flags == 0;
    }
}
