/*
 * Writes and reads fields in an android Parcel as records: an int length, an int field id, then
 * the value, where the length counts the whole record starting from its length slot. When writing,
 * c starts a record, the value writers add the value, and the next c or b back-patches the length.
 * When reading, b(field) scans forward from g and leaves the parcel at the value start so the
 * value readers can follow.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class a_2 extends VersionedParcel {
    // 底层的 Parcel
    private final Parcel b;
    // 每个 field 的 L 所在位置
    private final SparseIntArray a = new SparseIntArray();
    // 可读取的结束位置
    private final int d;
    // 起始位置
    private final int c;
    /**
     * Extended by two spaces for each nested instance that c() creates.
     */
    private final String e;

    // 当前正在写的 field，-1 表示还没有
    private int f = -1;
    // 查找 field 时的读取位置
    private int g = 0;

    a_2(Parcel p, int offset, int end, String prefix) {
        b = p;
        c = offset;
        d = end;
        g = c;
        e = prefix;
    }

    a_2(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "");
    }

    /**
     * Returns the value start of the first record with this id at or after g, or -1 when the end
     * is reached. g never moves back, so fields must be looked up in the order they were written.
     * A record holding a 4-byte int spans 4 + 4 + 4 = 12 bytes, so g advances by 12.
     */
    private int d(int field) {
        //逐个比较field，查找对应的TLV
        while (g < d) {
            b.setDataPosition(g);
            //对应 TLV 中的 L
            int size = b.readInt();

            //对应 TLV 中的 T
            int fieldId = b.readInt();

            g += size;
            //如果field相同，说明找到对应的field
            if (fieldId == field) {
                //返回当前字段的地址，相当于 TLV 中的 V-Start
                return b.dataPosition();
            }
        }
        return -1;
    }

    @Override
    public boolean b(int field) {
        //首先根据field找到它在TLV中的位置，也就是用T查找V
        final int fieldSize = d(field);
        //没找到这个field,返回false
        if (fieldSize == -1) {
            return false;
        }
        //将指针移到V-Start，去把V读出来
        b.setDataPosition(fieldSize);
        return true;
    }

    @Override
    public void c(int field) {
        // Closes the previous field first, so its length is patched before the new record begins.
        b();
        f = field;
        a.put(field, b.dataPosition());
        // Placeholder length of 0, overwritten by b() once the value has been written.
        a(0);
        a(field);
    }

    @Override
    public void b() {
        // f stays -1 until the first c call, so b() does nothing before any field has been
        // started.
        if (f >= 0) {
            int offset = a.get(f);
            int position = b.dataPosition();
            //回到字段起始处，写上L的信息
            b.setDataPosition(offset);
            b.writeInt(position - offset);
            //L写完了以后，再回到V-End
            b.setDataPosition(position);
        }
    }

    @Override
    protected VersionedParcel c() {
        //新建一个子 a_2，结束位置为当前读取位置，尚未读取时为原结束位置
        return new a_2(b, b.dataPosition(),
                g == c ? d : g, e + "  ");
    }

    @Override
    public void a(byte[] buff) {
        if (buff != null) {
            b.writeInt(buff.length);
            b.writeByteArray(buff);
        } else {
            b.writeInt(-1);
        }
    }

    @Override
    public void a(int val) {
        b.writeInt(val);
    }

    @Override
    public void a(String val) {
        b.writeString(val);
    }

    @Override
    public void a(Parcelable p) {
        b.writeParcelable(p, 0);
    }

    @Override
    public int d() {
        return b.readInt();
    }

    @Override
    public String e() {
        return b.readString();
    }

    @Override
    public byte[] f() {
        int size = b.readInt();
        if (size < 0) {
            return null;
        }
        byte[] value = new byte[size];
        b.readByteArray(value);
        return value;
    }

    @Override
    public <T extends Parcelable> T g() {
        return b.readParcelable(getClass().getClassLoader());
    }
}
