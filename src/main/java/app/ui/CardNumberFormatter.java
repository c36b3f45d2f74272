package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class CardNumberFormatter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.length();
        boolean isFormatted = length <= 23;

        for (int i = 0; i < editable.length(); i++) {
            if (i > 0 && (i + 1) % 5 == 0) {
                isFormatted &= ' ' == editable.charAt(i);
            } else {
                isFormatted &= Character.isDigit(editable.charAt(i));
            }
        }
        if (!isFormatted) {
            int textLength = editable.length();

            char[] textNoDash = new char[19];
            int k = 0;
            char item;
            for (int i = 0; i < editable.length() && k < 19; i++) {
                item = editable.charAt(i);
                if (Character.isDigit(item)) {
                    textNoDash[k] = item;
                    k++;
                }
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 19; i++) {
                if (textNoDash[i] != '\u0000') {
                    builder.append(textNoDash[i]);
                    if (i > 0 && i < 18 && (i + 1) % 4 == 0) {
                        builder.append(' ');
                    }
                }
            }

            editable.replace(0, textLength, builder.toString());
        }
    }
}
