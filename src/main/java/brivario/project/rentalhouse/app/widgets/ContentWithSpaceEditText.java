/*
 * Edit field that reformats its own text after every change. A TextWatcher strips non-digits,
 * regroups them with StringUtils.formatBankNum, writes the result back and places the cursor after
 * the same number of digits as before. While isSend is on, the bare digits are then sent by local
 * broadcast. Paste is intercepted so that clipboard digits go out by broadcast instead of into the
 * text.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Bank card number field. The digits are shown in groups of four ("6222 0200 ..."); getText keeps
 * the spaces. While sending is on, every change broadcasts the bare digits as "bin" with
 * Constants.BankaccountNumUpdate so the screen can look up the bank. Pasting broadcasts the digits
 * of the clipboard with Constants.BankaccountNumCopy instead, and the screen fills the field.
 */
public class ContentWithSpaceEditText extends AppCompatEditText {

    /**
     * On by default; setIsSend clears it when the screen fills the field itself.
     */
    private boolean isSend = true;
    /**
     * Set while the watcher rewrites the text, because s.replace calls afterTextChanged again. The
     * nested call returns at once, so each edit is formatted and broadcast only once.
     */
    private boolean formatting;

    public ContentWithSpaceEditText(Context context) {
        this(context, null);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String digits = s.toString().replaceAll("[^0-9]", "");
                String formatted = StringUtils.formatBankNum(digits);
                if (!formatted.equals(s.toString())) {
                    int cursor = getSelectionEnd();
                    // The cursor is tracked by digit count, not by character index, because spaces
                    // before it may be added or removed. With no selection it goes to the end.
                    int digitsBefore = cursor < 0 ? digits.length()
                            : s.subSequence(0, Math.min(cursor, s.length())).toString().replaceAll("[^0-9]", "").length();
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                    // Adds one space for each full group of four digits before the cursor. 5
                    // digits give 5 + 1 = 6, just after "6222 0"; 4 digits give 4, before the
                    // space; 0 gives 0, since -1 / 4 truncates to 0.
                    int pos = digitsBefore + Math.max(0, (digitsBefore - 1) / 4);
                    setSelection(Math.min(pos, formatted.length()));
                }
                // The broadcast goes out on every change, including changes that needed no
                // reformatting.
                if (isSend) {
                    send(Constants.BankaccountNumUpdate, digits);
                }
            }
        });
    }

    /** Whether changes are broadcast for the bank lookup. */
    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                String digits = text == null ? "" : text.toString().replaceAll("[^0-9]", "");
                // A clip with no digits falls through to the normal paste.
                if (digits.length() > 0) {
                    send(Constants.BankaccountNumCopy, digits);
                    // Returning true consumes the paste, so the text itself is left unchanged
                    // here.
                    return true;
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    private void send(String action, String digits) {
        Intent intent = new Intent(action);
        intent.putExtra("bin", digits);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
