/*
 * Checks that a z_2 survives a round trip through a Parcel, and that its creator copes with a
 * parcel holding unknown and missing fields. Both tests compare the five fields by reflection
 * rather than through object equality.
 */
package c0;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class z_2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A renamed field fails here with NoSuchFieldException rather than a mismatch, and each
     * field's name is the assertion message, so a failure says which field differs.
     */
    private static void assertSameFields(z_2 expected, z_2 actual) throws Exception {
        for (String name : new String[] {"packageName", "enabled", "visible", "context", "active"}) {
            Field field = z_2.class.getDeclaredField(name);
            field.setAccessible(true);
            assertEquals(name, field.get(expected), field.get(actual));
        }
    }

    @Test
    public void readsBackThroughCreatorWhatItWrites() throws Exception {
        z_2 written = new z_2("com.jaldaza.shotclock", true, false, ObjectWrapper.wrap(context).asBinder(), true);
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, and the creator reads from the
        // current position, so the parcel must be rewound first.
        parcel.setDataPosition(0);

        assertSameFields(written, z_2.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void skipsFieldsItDoesNotKnow() throws Exception {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // The creator does not know field id 9 and must skip it. Ids 1, 2 and 5 are never written,
        // so they come back as null, false and false.
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeBoolean(parcel, 3, true);
        SafeParcelWriter.writeIBinder(parcel, 4, ObjectWrapper.wrap(context).asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);

        assertSameFields(new z_2(null, false, true, ObjectWrapper.wrap(context).asBinder(), false), z_2.CREATOR.createFromParcel(parcel));
    }
}
