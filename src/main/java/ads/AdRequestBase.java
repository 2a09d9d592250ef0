/*
 * Holds ten request settings, fixed at construction in protected final fields for subclasses to
 * read. It has no behaviour of its own.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/** The request settings that every ad request carries. */
public class AdRequestBase
{
    protected final Context context;
    protected final String name;
    protected final Bundle extras;
    protected final Bundle otherExtras;
    protected final boolean flag;
    protected final Location location;
    protected final int value;
    protected final int otherValue;
    protected final String text;
    protected final String otherText;

    /**
     * Stores each argument as given. The two Bundles and the Location are kept by reference, so
     * later changes the caller makes to them show through here.
     */
    public AdRequestBase(final Context context, final String name, final Bundle extras, final Bundle otherExtras, final boolean flag, final Location location, final int value, final int otherValue, final String text, final String otherText) {
        this.context = context;
        this.name = name;
        this.extras = extras;
        this.otherExtras = otherExtras;
        this.flag = flag;
        this.location = location;
        this.value = value;
        this.otherValue = otherValue;
        this.text = text;
        this.otherText = otherText;
    }
}
