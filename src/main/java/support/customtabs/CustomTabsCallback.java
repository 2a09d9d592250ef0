package support.customtabs;

import android.os.IInterface;

/** The browser's callback to the app; CustomTabsService's proxy sends it as a binder. */
public interface CustomTabsCallback extends IInterface {
}
