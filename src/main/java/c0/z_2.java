package c0;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class z_2 extends f0.a_2 {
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
        this.o = (Context) j0.b_2.J(j0.a_2.a_3.I(binder));
        this.p = active;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = f0.c_2.a(out);
        f0.c_2.n(out, 1, this.l, false);
        f0.c_2.c(out, 2, this.m);
        f0.c_2.c(out, 3, this.n);
        f0.c_2.h(out, 4, (IBinder) j0.b_2.K(this.o), false);
        f0.c_2.c(out, 5, this.p);
        f0.c_2.b(out, start);
    }
}
