/*
 * Runs the pattern-password login: the user marks cells in a password grid, and the login button
 * sends the stored email address and those patterns through a LoginTask. The task listener drives
 * a progress dialog. On success it stores the session cookie and CSRF token, opens the top list
 * and closes this screen. On failure it shows an alert carrying the error code. Dialog display,
 * the stored error code and the dialog click hook are inherited from DialogActivity, and the click
 * listener set here opens the password reset page for certain codes. The account button goes back
 * to email entry.
 */
package jp.brarovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import jp.brarovo.library.PasswordPattern;
import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.task.LoginTask;
import jp.brarovo.view.PasswordGridView;

public class LoginPasswordActivity extends DialogActivity {

    public static final String TAG = LoginPasswordActivity.class.getSimpleName();

    private Button clearButton;
    private Button accountButton;
    private Button loginButton;
    private PasswordGridView passwordGridView;
    /**
     * Replaced by getLoginTask once finished, since an AsyncTask instance can be executed only
     * once.
     */
    private LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_password);
        setOnListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setOnListener() {
        getPasswordGridView().setOnCheckedChangedListener(new PasswordGridView.OnCheckedChangedListener() {

            @Override
            public void onCheckedChanged(PasswordGridView group, int checkedId, int position,
                    int pattern) {
            }
        });
        getClearButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetView();
            }
        });

        getLoginButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                executeLoginTask();
            }
        });
        getAccountButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Email entry is started and this screen finished, so switching address does not
                // stack login screens.
                startEmailActivity();
                finish();
            }
        });
        this.setOnDialogClickListener(new OnDialogClickListener());
    }
    
    private void executeLoginTask() {
        try {
            // The address is the one the email entry screen saved. The patterns are whatever the
            // grid holds at the moment of the tap.
            String mail = PrivatePreferences.getEmail(this);
            List<PasswordPattern> patterns = getPasswordGridView()
                    .getPasswordPatterns();
            // Set on every attempt, because getLoginTask may just have created a fresh task with
            // no listener.
            getLoginTask().setOnTaskListener(new OnLoginTaskListener());
            getLoginTask().execute(mail, patterns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private LoginTask getLoginTask() {
        // A pending or running task is returned as it is. Executing it again throws
        // IllegalStateException, which the catch in executeLoginTask swallows, so a second tap
        // during a login does nothing.
        if (loginTask == null
                || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
            loginTask = new LoginTask(this);
        }
        return loginTask;
    }

    private void resetView() {
        // Clears every mark in the grid. The stored email address is untouched.
        getPasswordGridView().clearChecked();
    }

    private PasswordGridView getPasswordGridView() {
        if (passwordGridView == null) {
            passwordGridView = (PasswordGridView) findViewById(R.id.passwordGridView);
        }
        return passwordGridView;
    }

    private Button getClearButton() {
        if (clearButton == null) {
            clearButton = (Button) findViewById(R.id.clearButton);
        }
        return clearButton;
    }

    private Button getLoginButton() {
        if (loginButton == null) {
            loginButton = (Button) findViewById(R.id.loginButton);
        }
        return loginButton;
    }

    private Button getAccountButton() {
        if (accountButton == null) {
            accountButton = (Button) findViewById(R.id.accountButton);
        }
        return accountButton;
    }
    
    private void startEmailActivity() {
        try {
            Intent intent = new Intent(
                    this.getApplicationContext(),
                    InputEmailActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void startLoginTopActivity() {
        try {
            Intent intent = new Intent(
                    this.getApplicationContext(),
                    TopListActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void startPreresetActivity() {
        try {
            Uri uri = Uri.parse(getString(R.string.url_prereset));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    /**
     * Installed as the inherited dialog click hook, and it reads the code back through the
     * inherited getErrorCode. For example, 302 and 303 open the reset page, while 301 or 304 do
     * nothing here.
     */
    private class OnDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int errCode = getErrorCode();
            // Error codes 302-303 lead to the password reset page
            if (errCode >= 302 && errCode <= 303) {
                startPreresetActivity();
            }
        }
    }
    
    private class OnLoginTaskListener implements LoginTask.OnTaskListener {

        @Override
        public void onPreExecute() {
            Bundle data = new Bundle();
            String message = LoginPasswordActivity.this.getResources().getString(R.string.ProgressDialogMessage);
            data.putString(KEY_DIALOG_MESSAGE, message);
            // The progress dialog is closed again in onPostExecute or onCancelled.
            showDialog(TYPE_PROGERESS_DIALOG, data);
        }

        @Override
        public void onPostExecute() {
            // Dismissing is skipped once the activity is finishing, or destroyed by a rotation
            // while the task ran: its dialogs are gone then.
            if (!isFinishing() && !isDestroyed()) {
                dismissDialog(TYPE_PROGERESS_DIALOG);
            }
        }

        @Override
        public void onCancelled() {
            if (!isFinishing() && !isDestroyed()) {
                // Same guard as onPostExecute, so a cancelled login also closes the progress
                // dialog only while the screen is alive.
                dismissDialog(TYPE_PROGERESS_DIALOG);
            }
        }

        @Override
        public void onPostExecuteSuccess(String sessionCookie, String csrfToken) {
            // Stored before the next screen starts, because later screens such as the media list
            // read both values back from preferences for their uploads.
            PrivatePreferences.setSessionKey(LoginPasswordActivity.this, sessionCookie);
            PrivatePreferences.setCsrfKey(LoginPasswordActivity.this, csrfToken);
            startLoginTopActivity();
            // Finishing keeps the login screen out of the back stack once the user is logged in.
            finish();
        }

        @Override
        public void onPostExecuteFailed(int errCode, String message) {
            Bundle data = new Bundle();
            // The error code travels in the dialog bundle along with the message and button text
            // for the alert dialog.
            data.putInt(KEY_DIALOG_ERROR_CODE, errCode);
            data.putString(KEY_DIALOG_MESSAGE, message);
            String messagePositive = LoginPasswordActivity.this.getResources().getString(R.string.AlertErrorPositive);
            data.putString(KEY_DIALOG_BUTTON_POSITIVE, messagePositive);
            showDialog(TYPE_ALERT_DIALOG, data);
        }
    }    
}
