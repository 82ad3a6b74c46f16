/*
 * Accepts an inserted chunk of text unchanged only when every character is a letter, a digit or
 * one of the listed symbols; otherwise the empty result drops the whole chunk.
 */
package jp.brarovo.library;

import android.text.InputFilter;
import android.text.Spanned;

public class EmailAddressInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        String mailAddress = source.toString();
        String mailAddressRegex = "^[a-zA-Z0-9\\#\\$\\%\\&\\/\\=\\^\\_\\{\\}\\|\\~\\<\\>\\[\\]\\:\\;\\(\\)\\'\"\\-\\+\\*,\\.\\?\\!\\@]+$";
        CharSequence ret = mailAddress.matches(mailAddressRegex) ? source : "";

		return ret;
    }
}
