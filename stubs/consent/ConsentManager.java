// Stand-in: the ad-consent service that SettingsFragment asks. Ad services are not rebuilt here.
// Consent is not required unless a test's own call sets it; the form is a plain dialog.
package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConsentManager {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(DialogInterface consentForm);
    }

    private static boolean consentOptionRequired = false;

    public static ConsentManager getInstance(Activity activity) {
        return new ConsentManager();
    }

    public static void setConsentOptionRequired(boolean required) {
        consentOptionRequired = required;
    }

    public boolean isConsentOptionRequired() {
        return consentOptionRequired;
    }

    public static void showConsentForm(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Ad consent form (stand-in)")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(listener::onConsentFormDismissed)
                .show();
    }
}
