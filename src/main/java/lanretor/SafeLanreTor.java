/*
 * Writes object fields into an Android Parcel in a tagged layout. Each field starts with an int
 * whose low 16 bits hold the field id and whose high 16 bits hold its byte size, followed by the
 * value. Fixed-size values carry their size in that header: booleans, ints and floats are 4 bytes,
 * longs and doubles 8. Variable-size values instead set all ones in the high bits, write a
 * separate length int as zero, write the data, and then go back to patch in the real length. A
 * caller opens an object with beginObjectHeader, writes its fields, and passes the returned
 * position to finishObjectHeader, which records the object's total length.
 */
package lanretor;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeLanreTor {

    public static int beginObjectHeader(Parcel parcel) {
        // Uses the fixed id 20293 for the object header. The returned position marks the start of
        // the contents and must be kept for finishObjectHeader.
        return beginVariableSection(parcel, 20293);
    }

    public static void finishObjectHeader(Parcel parcel, int headerPosition) {
        endVariableSection(parcel, headerPosition);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBooleanObject(Parcel parcel, int id, Boolean value, boolean write) {
        // In this and every other method with a write flag, a null value writes a zero-size header
        // when write is true and nothing when it is false, so the field ends up either present but
        // empty or absent.
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            writeHeader(parcel, id, 4);
            parcel.writeInt(value ? 1 : 0);
        }
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            parcel.writeBundle(value);
            endVariableSection(parcel, n);
        }
    }

    public static void writeDoubleObject(Parcel parcel, int id, Double value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            writeHeader(parcel, id, 8);
            parcel.writeDouble(value);
        }
    }

    public static void writeFloatObject(Parcel parcel, int id, Float value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            writeHeader(parcel, id, 4);
            parcel.writeFloat(value);
        }
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            parcel.writeStrongBinder(value);
            endVariableSection(parcel, n);
        }
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int id, int[] value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            parcel.writeIntArray(value);
            endVariableSection(parcel, n);
        }
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(Parcel parcel, int id, Long value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            writeHeader(parcel, id, 8);
            parcel.writeLong(value);
        }
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            value.writeToParcel(parcel, flags);
            endVariableSection(parcel, n);
        }
    }

    public static void writeString(Parcel parcel, int id, String value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            parcel.writeString(value);
            endVariableSection(parcel, n);
        }
    }

    public static void writeStringList(Parcel parcel, int id, List<String> value, boolean write) {
        if (value == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            parcel.writeStringList(value);
            endVariableSection(parcel, n);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(
            Parcel parcel, int id, T[] parcelables, int flags, boolean write) {
        if (parcelables == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            int len = parcelables.length;
            // The element count comes first. Each slot after it is either a single 0 int for a
            // null element or a length-prefixed element from writeNestedParcelable.
            parcel.writeInt(len);
            for (int i = 0; i < len; i++) {
                Parcelable item = parcelables[i];
                if (item == null) {
                    parcel.writeInt(0);
                } else {
                    writeNestedParcelable(parcel, item, flags);
                }
            }
            endVariableSection(parcel, n);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(
            Parcel parcel, int id, List<T> parcellables, boolean write) {
        if (parcellables == null) {
            if (write)
                writeHeader(parcel, id, 0);
        } else {
            int n = beginVariableSection(parcel, id);
            int len = parcellables.size();
            parcel.writeInt(len);
            for (int i = 0; i < len; i++) {
                Parcelable item = parcellables.get(i);
                if (item == null) {
                    parcel.writeInt(0);
                } else {
                    // Unlike writeParcelableArray, elements here are always written with flags 0.
                    writeNestedParcelable(parcel, item, 0);
                }
            }
            endVariableSection(parcel, n);
        }
    }

    // Writes a header with a zero length placeholder that endVariableSection fills in.
    private static int beginVariableSection(Parcel parcel, int id) {
        // Unlike writeHeader, the size half is all ones here, and the real length goes in the int
        // that follows.
        parcel.writeInt(id | 0xffff0000);
        parcel.writeInt(0);
        // The returned position lies just past the placeholder, where the section's data begins.
        return parcel.dataPosition();
    }

    private static void endVariableSection(Parcel parcel, int beginPos) {
        int currentPos = parcel.dataPosition();
        // beginPos - 4 is the placeholder slot. Example: header at 0, placeholder at 4, beginPos
        // 8; if the data ends at 28, the length 20 is written at 4 and the position returns to 28
        // so later writes append.
        parcel.setDataPosition(beginPos - 4);
        parcel.writeInt(currentPos - beginPos);
        parcel.setDataPosition(currentPos);
    }

    private static void writeHeader(Parcel parcel, int id, int size) {
        // Shift binds tighter than OR, so this is id | (size << 16); id 3 with size 8 gives
        // 0x00080003. id must be below 0x10000 or it corrupts the size.
        parcel.writeInt(id | size << 16);
    }

    private static void writeNestedParcelable(Parcel parcel, Parcelable value, int flags) {
        int n = parcel.dataPosition();
        // The 1 only fills the length slot for now. It is overwritten below with the number of
        // bytes writeToParcel produced, measured from i to j.
        parcel.writeInt(1);
        int i = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int j = parcel.dataPosition();
        parcel.setDataPosition(n);
        parcel.writeInt(j - i);
        // Restoring j moves the position past the element, so the next write does not overwrite
        // it.
        parcel.setDataPosition(j);
    }
}
