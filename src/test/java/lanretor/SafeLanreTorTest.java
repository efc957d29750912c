/*
 * Checks the exact ints that SafeLanreTor writes into a Parcel. A field header holds the field id
 * in the low 16 bits and the byte size in the high 16, or 0xffff there with the byte length in the
 * next int. An object opens with a header whose length is filled in when it is finished. A null
 * writes nothing, or a zero-size header when asked. Item nests an object inside a parcelable
 * field.
 */
package lanretor;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeLanreTorTest {

    /** A parcelable that writes one int field through SafeLanreTor, in an object header of its own. */
    static class Item implements Parcelable {
        final int value;

        Item(int value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            int header = SafeLanreTor.beginObjectHeader(parcel);
            SafeLanreTor.writeInt(parcel, 1, value);
            SafeLanreTor.finishObjectHeader(parcel, header);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Reads the whole parcel back as ints; dataSize / 4 relies on every write being int-aligned.
     */
    private static int[] ints(Parcel parcel) {
        int[] out = new int[parcel.dataSize() / 4];
        parcel.setDataPosition(0);
        for (int i = 0; i < out.length; i++)
            out[i] = parcel.readInt();
        return out;
    }

    /**
     * The object header is field id 20293 with the 0xffff long-length marker; the byte length
     * follows in the next int.
     */
    private static final int OBJECT = 20293 | 0xffff0000;

    @Test
    public void writesHeadersLengthsAndNestedObjects() {
        Parcel parcel = Parcel.obtain();
        int header = SafeLanreTor.beginObjectHeader(parcel);
        SafeLanreTor.writeInt(parcel, 2, 7);
        SafeLanreTor.writeBoolean(parcel, 4, true);
        SafeLanreTor.writeParcelable(parcel, 5, new Item(11), 0, false);
        SafeLanreTor.finishObjectHeader(parcel, header);

        // The outer length of 4 * 10 counts the ten ints after the length word. The nested field's
        // 16 bytes cover Item's own header, its length and one int field.
        assertArrayEquals(new int[] {
                OBJECT, 4 * 10,
                2 | 4 << 16, 7,
                4 | 4 << 16, 1,
                5 | 0xffff0000, 4 * 4, OBJECT, 4 * 2, 1 | 4 << 16, 11 }, ints(parcel));
        parcel.recycle();
    }

    @Test
    public void nullValuesWriteAZeroSizeHeaderOnlyWhenAsked() {
        Parcel parcel = Parcel.obtain();
        SafeLanreTor.writeString(parcel, 6, null, false);
        SafeLanreTor.writeIntArray(parcel, 7, null, false);
        SafeLanreTor.writeString(parcel, 8, null, true);
        SafeLanreTor.writeLongObject(parcel, 9, null, true);

        // Only the calls with true write anything: fields 8 and 9, each as a single header of size
        // 0.
        assertArrayEquals(new int[] { 8, 9 }, ints(parcel));
        parcel.recycle();
    }

    @Test
    public void parcelableArrayItemsCarryTheirOwnLengthAndNullIsZero() {
        Parcel parcel = Parcel.obtain();
        SafeLanreTor.writeParcelableArray(parcel, 10, new Item[] { new Item(3), null }, 0, true);

        // The 2 is the item count; the Item is preceded by its own byte length of 16, and the null
        // item is a single 0.
        assertArrayEquals(new int[] {
                10 | 0xffff0000, 4 * 7,
                2,
                4 * 4, OBJECT, 4 * 2, 1 | 4 << 16, 3,
                0 }, ints(parcel));
        parcel.recycle();
    }
}
