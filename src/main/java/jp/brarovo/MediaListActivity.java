/*
 * Lists device media of one kind (images, video or audio, as chosen by an intent extra) and
 * uploads a tapped file. The list is reloaded from MediaDao on every resume. A tap on an existing
 * file stores it in the file field. executeTask then passes that file to a FileUploadTask together
 * with the session key, CSRF token and upload directory from preferences. The task listener shows
 * a progress dialog, then a toast on success or an alert carrying the error code on failure. The
 * dialog click listener sends codes from 900 to 999 to the inherited startLoginActivity.
 */
package jp.brarovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.brarovo.adapter.MediaArrayAdapter;
import jp.brarovo.adapter.MediaFile;
import jp.brarovo.data.MediaDao;
import jp.brarovo.library.PrivatePreferences;
import jp.brarovo.task.FileUploadTask;

public class MediaListActivity extends LoginActivity {

    public static final String TAG = MediaListActivity.class.getSimpleName();

    /**
     * Values for the content type extra. 0, the default when the extra is missing, matches none of
     * them, so nothing is listed.
     */
    public static final int EXTERNAL_CONTENT_IMAGES = 1;
    public static final int EXTERNAL_CONTENT_VIDEO = 2;
    public static final int EXTERNAL_CONTENT_AUDIO = 3;

    public static final String EXTRAS_LABEL_VALUE = "extras_label_value";
    public static final String EXTRAS_EXTERNAL_CONTENT_TYPE = "extras_external_content_type";

    private MediaArrayAdapter adapter;
    private ImageButton backButton;
    private ListView fileListView;
    private String labelValue;
    private TextView labelTextView;
    private int externalContentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list);
        init();
        setListener();
        Log.d(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume rather than only in onCreate picks up media added while the screen
        // was in the background.
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        try {
            // Created once in onCreate and refilled by update. onResume runs after onCreate, so
            // the adapter exists before the first reload.
            adapter = new MediaArrayAdapter(this, R.layout.media_list_row);
            getFileListView().setAdapter(adapter);
            getLabelTextView().setText(getLabelValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        try {
            this.getFileListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    // Rows are read back as File objects. A file deleted since the list was loaded
                    // fails exists(), and the tap is ignored.
                    File file = (File)getFileListView().getItemAtPosition(position);
                    if (file.exists()) {
                        // setFile must come before executeTask, which reads the file back through
                        // getFile.
                        setFile(file);
                        executeTask();
                    }
                }
            });
            getBackButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MediaListActivity.this.finish();
                }
            });
            this.setOnDialogClickListener(new OnDialogClickListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executeTask() {
        try {
            // The session key and CSRF token are the values saved at login. All four arguments go
            // to the task in this order.
            String sessionKey = PrivatePreferences.getSessionKey(this);
            String csrfToken = PrivatePreferences.getCsrfKey(this);
            String uploadDirPath = PrivatePreferences.getApiUploadDirPath(this);
            // Set on every upload, because getFileUploadTask may have just created a fresh task
            // with no listener.
            getFileUploadTask().setOnTaskListener(new OnTaskListener());
            getFileUploadTask().execute(sessionKey, csrfToken, uploadDirPath, getFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaced once finished, because an AsyncTask runs only once. While an upload is pending or
     * running, the same task comes back, and a second execute throws IllegalStateException, which
     * executeTask catches and logs.
     */
    private FileUploadTask task;

    private FileUploadTask getFileUploadTask() {
        if (task == null
                || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new FileUploadTask(this);
        }
        return task;
    }

    private void update() {
        try {
            // The list starts empty, so a type that matches no case, such as 0, falls to default
            // and adds nothing.
            List<MediaFile> files = new ArrayList<MediaFile>();
            switch (getExternalContentType()) {

                case EXTERNAL_CONTENT_IMAGES:
                    files = MediaDao.imagesMediaList(this);
                    break;

                case EXTERNAL_CONTENT_VIDEO:
                    files = MediaDao.videoMediaList(this);
                    break;
                    
                case EXTERNAL_CONTENT_AUDIO:
                    files = MediaDao.audioMediaList(this);
                    break;
                    
                default:
                    break;
            }
            Log.d(TAG, String.format("files:%s", files.size()));
            // Only a non-empty result replaces the rows. With three images, the adapter is cleared
            // and refilled with three. With zero, the rows from the previous load stay in place.
            if (files.size() > 0) {
                adapter.clear();
                adapter.addAll(files);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by a row tap and read by executeTask. Before any tap, getFile returns a File with an
     * empty path.
     */
    private File file;

    public File getFile() {
        if (file == null) {
            file = new File(new String());
        }
        return file;
    }
    
    public void setFile(File file) {
        this.file = file;
    }

    private ListView getFileListView() {
        if (fileListView == null) {
            fileListView = (ListView) findViewById(R.id.FileListView);
        }
        return fileListView;
    }

    private int getExternalContentType() {
        // 0 doubles as "not loaded yet", so while the extra is missing or 0 the intent is read
        // again on each call.
        if (externalContentType == 0) {
            externalContentType = getIntent().getIntExtra(EXTRAS_EXTERNAL_CONTENT_TYPE, 0);
        }
        return externalContentType;
    }

    public String getLabelValue() {
        try {
            // Cached after the first read. A missing extra yields null, and TextView shows null
            // text as an empty label.
            if (labelValue == null) {
                labelValue = getIntent().getStringExtra(EXTRAS_LABEL_VALUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelValue;
    }
    
    private TextView getLabelTextView() {
        if (labelTextView == null) {
            labelTextView = (TextView) findViewById(R.id.LabelView);
        }
        return labelTextView;
    }

    private ImageButton getBackButton() {
        if (backButton == null) {
            backButton = (ImageButton) findViewById(R.id.BackButton);
        }
        return backButton;
    }
    
    protected void startAppSettingActivity() {
        try {
            Intent intent = new Intent(this.getApplicationContext(), AppSettingActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class OnTaskListener implements FileUploadTask.OnTaskListener {

        @Override
        public void onPreExecute() {
            Bundle data = new Bundle();
            String message = MediaListActivity.this.getResources()
                    .getString(R.string.ProgressDialogMessage);
            data.putString(KEY_DIALOG_MESSAGE, message);
            showDialog(TYPE_PROGERESS_DIALOG, data);
        }

        @Override
        public void onPostExecute() {
            if (!isFinishing() && !isDestroyed()) {
                // Same guard as in the login screen: the progress dialog is dismissed only while
                // this activity is neither finishing nor destroyed.
                dismissDialog(TYPE_PROGERESS_DIALOG);
            }
        }

        @Override
        public void onCancelled() {
            if (!isFinishing() && !isDestroyed()) {
                dismissDialog(TYPE_PROGERESS_DIALOG);
            }
        }

        @Override
        public void onPostExecuteSuccess(String message) {
            // The task's success message is shown as it is, in a short toast through the
            // application context.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPostExecuteFailed(int errCode, String message) {
            // The error code is carried in the dialog bundle alongside the message and button text
            // for the alert dialog.
            Bundle data = new Bundle();
            data.putInt(KEY_DIALOG_ERROR_CODE, errCode);
            data.putString(KEY_DIALOG_MESSAGE, message);
            String messagePositive = MediaListActivity.this.getResources().getString(R.string.AlertErrorPositive);
            data.putString(KEY_DIALOG_BUTTON_POSITIVE, messagePositive);
            showDialog(TYPE_ALERT_DIALOG, data);
        }
    }

    private class OnDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The code is read through the inherited getErrorCode. For example, 900 and 999 lead
            // back to login, while 1000 or 302 do nothing here.
            int errCode = getErrorCode();
            // Error codes in the 900s send the user back to login
            if (errCode >= 900 && errCode < 1000) {
                startLoginActivity();
            }
        }
    }

}
