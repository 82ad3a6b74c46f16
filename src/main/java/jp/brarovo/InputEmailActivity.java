/*
 * Collects the login email address. The field is prefilled from the stored preference and
 * restricted by an email input filter. Confirming with the Next button or the keyboard's next
 * action saves a non-empty address, opens the password login screen and closes this one. The
 * account button instead opens a web page whose address comes from a string resource.
 */
package jp.brarovo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.brarovo.library.EmailAddressInputFilter;
import jp.brarovo.library.PrivatePreferences;

public class InputEmailActivity extends Activity {

    public static final String TAG = InputEmailActivity.class.getSimpleName();

    private EditText mailAddressEditText;
    private Button accountButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_email);
        init();
    }

    private void init() {
        updateView();
        setOnListener();
    }

    private void updateView() {
        EmailAddressInputFilter inputFilter = new EmailAddressInputFilter();
        InputFilter[] filters = {
            inputFilter
        };
        // setFilters replaces the whole filter array, so any filter the layout set on this field,
        // such as a maximum length, no longer applies.
        getMailAddressEditText().setFilters(filters);

        String text = PrivatePreferences.getEmail(this);
        // The filter is installed before the prefill, and setText runs its text through the
        // filters, so the stored address is filtered as well.
        getMailAddressEditText().setText(text);
    }

    private void setOnListener() {
        getMailAddressEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // true is returned for every action, so the keyboard's default handling never
                // runs. Only IME_ACTION_NEXT submits.
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    setNext();
                }
                return handled;
            }
        });

        getNextButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNext();
            }
        });

        getAccountButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startNewEmailActivity();
            }
        });
    }

    private void setNext() {
        String mailAddress = getMailAddressEditText().getEditableText().toString();
        // Only emptiness is checked here: "a" passes. Any format rules come from the input filter
        // alone.
        if (mailAddress.length() < 1) {
            Toast.makeText(this, R.string.MailErrorToast, Toast.LENGTH_LONG).show();
        } else {
            // Saved before leaving, because the password screen reads the address back from
            // preferences when it logs in.
            PrivatePreferences.setEmail(this, mailAddress);
            startLoginActivity();
            // Finishing removes this screen from the back stack, so pressing back on the password
            // screen does not return here.
            finish();
        }
    }
    
    private void startLoginActivity() {
        try {
            Intent intent = new Intent(this.getApplicationContext(), LoginPasswordActivity.class);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startNewEmailActivity() {
        try {
            Uri uri = Uri.parse(this.getString(R.string.url_preregist));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // A device with no app to view the URL raises ActivityNotFoundException, which is
            // caught and only logged.
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Button getNextButton() {
        if (nextButton == null) {
            nextButton = (Button) findViewById(R.id.nextButton);
        }
        return nextButton;
    }

    private Button getAccountButton() {
        if (accountButton == null) {
            accountButton = (Button) findViewById(R.id.accountButton);
        }
        return accountButton;
    }

    private EditText getMailAddressEditText() {
        if (mailAddressEditText == null) {
            mailAddressEditText = (EditText) findViewById(R.id.mailEditText);
        }
        return mailAddressEditText;
    }
}
