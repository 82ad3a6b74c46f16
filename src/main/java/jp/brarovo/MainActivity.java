package jp.brarovo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import jp.brarovo.library.PrivatePreferences;

/**
 * Splash screen. After 3000 ms it opens the password login when a mail address is stored, or the
 * email entry otherwise.
 */
public class MainActivity extends Activity {

    public static final String TAG = MainActivity.class.getSimpleName();
    private TimerAsyncTask timerAsyncTask;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        timerAsyncTask = new TimerAsyncTask();
        timerAsyncTask.execute(3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancel only when this instance leaves for good, also when a rotation replaces it with
        // one that starts its own timer. cancel(true) interrupts the sleep, and a cancelled task
        // skips onPostExecute, so post() does not open a login screen after the user has backed
        // out, nor a second one.
        if (isFinishing() || isChangingConfigurations()) {
            if (timerAsyncTask != null && !timerAsyncTask.isCancelled()) {
                timerAsyncTask.cancel(true);
            }
        }
    }

    private void post() {
        String mail = PrivatePreferences.getEmail(this);
        // A non-empty stored address skips the email entry step.
        if (mail.length() > 0) {
            startLoginPasswordActivity();
        } else {
            startLoginActivity();
        }
        // Finished so that back from the login screens does not return to the splash.
        finish();
    }

    protected void startLoginActivity() {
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
    
    protected void startLoginPasswordActivity() {
        try {
            Intent intent = new Intent(
                    this.getApplicationContext(),
                    LoginPasswordActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private class TimerAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... time) {
            // Only the first argument is used. It is unboxed to milliseconds, for example 3000
            // gives a 3-second wait.
            long sleep = time[0];
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            post();
        }
    }
}
