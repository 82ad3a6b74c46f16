/*
 * Gives the signed-in screens one way back to the mail address entry. startLoginActivity starts
 * InputEmailActivity in a new, emptied task, so every screen above the entry is dropped.
 */
package jp.brarovo;

import android.content.Intent;

/**
 * Base of the signed-in screens. startLoginActivity returns to the login entry, clearing the
 * signed-in screens from the back stack.
 */
public class LoginActivity extends DialogActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();

	protected void startLoginActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(), InputEmailActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// NEW_TASK together with CLEAR_TASK empties the task before InputEmailActivity starts,
			// so Back from the entry cannot reach a signed-in screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
