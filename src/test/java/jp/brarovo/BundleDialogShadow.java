/*
 * Replaces Robolectric's Activity shadow so managed dialogs behave as on a device. showDialog
 * creates a dialog at most once per id, through the bundle-taking onCreateDialog, and keeps it in
 * the parent shadow's dialogForId map. It then prepares and shows the dialog on every call.
 * onDestroy dismisses and forgets every kept dialog before the usual shadow teardown.
 */
package jp.brarovo;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Android's showDialog(id, bundle) builds the dialog with
 * onCreateDialog(id, bundle), which DialogActivity implements; Robolectric's shadow calls
 * onCreateDialog(id) instead. Android's onDestroy also drops the managed dialogs, so that a later
 * dismissDialog throws. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class BundleDialogShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle bundle) {
        // dialogForId is a private field of the parent shadow, reached by reflection, so its name
        // is checked only when this line runs.
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // Reflection through Activity.class still dispatches to the activity's own override,
            // so DialogActivity's onCreateDialog(id, bundle) runs. A null dialog returns false
            // without caching anything.
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    from(int.class, id), from(Bundle.class, bundle));
            if (dialog == null) {
                return false;
            }
            dialogs.put(id, dialog);
        }
        // Preparation runs on every show, for cached and new dialogs alike, with the bundle of
        // this call.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                from(int.class, id), from(Dialog.class, dialog), from(Bundle.class, bundle));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void onDestroy() {
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        for (Dialog dialog : dialogs.values()) {
            dialog.dismiss();
        }
        // Each dialog is dismissed before the map is cleared, so no dialog window outlives its
        // activity.
        dialogs.clear();
        super.onDestroy();
    }
}
