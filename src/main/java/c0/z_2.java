/*
 * Holds a package name, three flags and a Context as a safe-parcelable object, with CREATOR set to
 * an a0_2 instance. The constructor receives the Context as a binder and unwraps it. writeToParcel
 * wraps the Context back into a binder and writes it as field 4, between fields 1 to 3 and field
 * 5.
 */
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

    private final String packageName;
    private final boolean enabled;
    private final boolean visible;
    private final Context context;
    private final boolean active;

    z_2(String packageName, boolean enabled, boolean visible, IBinder binder, boolean active) {
        this.packageName = packageName;
        this.enabled = enabled;
        this.visible = visible;
        // The binder wraps the Context as an object wrapper and is unwrapped once, here.
        this.context = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
        this.active = active;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned start position goes to finishObjectHeader, which records the object's size,
        // so all five fields must be written between the two calls.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, this.packageName, false);
        SafeParcelWriter.writeBoolean(out, 2, this.enabled);
        SafeParcelWriter.writeBoolean(out, 3, this.visible);
        SafeParcelWriter.writeIBinder(out, 4, (IBinder) ObjectWrapper.wrap(this.context), false);
        SafeParcelWriter.writeBoolean(out, 5, this.active);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
