/*
 * Extends the base request with one extra value of type ov, passing the other ten constructor
 * arguments unchanged to the superclass and keeping the extra in its own final field.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.ov;

public class AdRequestConfig extends AdRequestBase
{
    private final ov mediationExtras;
    
    public AdRequestConfig(final Context context, final String name, final Bundle extras, final Bundle otherExtras, final boolean flag, final Location location, final int value, final int otherValue, final String text, final String otherText, final ov mediationExtras) {
        super(context, name, extras, otherExtras, flag, location, value, otherValue, text, otherText);
        this.mediationExtras = mediationExtras;
    }
}
