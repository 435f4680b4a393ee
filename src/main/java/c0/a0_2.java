/*
 * Rebuilds a z_2 from a SafeParcelable parcel: the object header gives the end position, then each
 * field header's id picks which local it fills until that end is reached. Ids 1 to 5 map in order
 * to the five constructor arguments, and any other id is skipped. A field that is absent keeps its
 * null or false start value, and a repeated id keeps the last value read. ensureAtEnd throws if
 * reading ran past the end.
 */
package c0;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * The CREATOR of z_2: reads back the fields that z_2.writeToParcel writes.
 */
public final class a0_2 implements Parcelable.Creator<z_2> {
    @Override
    public final z_2 createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        String packageName = null;
        boolean enabled = false;
        boolean visible = false;
        IBinder binder = null;
        boolean active = false;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);

            switch (SafeParcelReader.getFieldId(header)) {
                case 1: packageName = SafeParcelReader.createString(in, header); break;
                case 2: enabled = SafeParcelReader.readBoolean(in, header); break;
                case 3: visible = SafeParcelReader.readBoolean(in, header); break;
                case 4: binder = SafeParcelReader.readIBinder(in, header); break;
                case 5: active = SafeParcelReader.readBoolean(in, header); break;
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }

        SafeParcelReader.ensureAtEnd(in, end);
        return new z_2(packageName, enabled, visible, binder, active);
    }

    @Override
    public final z_2[] newArray(int size) {
        return new z_2[size];
    }
}
