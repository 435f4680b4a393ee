package c0;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class z_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<z_2> CREATOR = new a0_2();

    private final String l;
    private final boolean m;
    private final boolean n;
    private final Context o;
    private final boolean p;

    z_2(String packageName, boolean enabled, boolean visible, IBinder binder, boolean active) {
        this.l = packageName;
        this.m = enabled;
        this.n = visible;
        this.o = (Context) ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
        this.p = active;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, this.l, false);
        SafeParcelWriter.writeBoolean(out, 2, this.m);
        SafeParcelWriter.writeBoolean(out, 3, this.n);
        SafeParcelWriter.writeIBinder(out, 4, (IBinder) ObjectWrapper.wrap(this.o), false);
        SafeParcelWriter.writeBoolean(out, 5, this.p);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
