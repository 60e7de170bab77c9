package com.talvirex.takenmate.utils.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a phone number with a mask as it is typed. Each '#' in the mask takes one digit, every
 * other mask character is copied in front of the next digit; typed non-digits are dropped and
 * digits beyond the mask are ignored. For example "(###) ###-####" turns "5551234" into
 * "(555) 123-4". A literal is only added when a digit follows it, so deleting works backwards
 * through the text.
 */
public class PhoneTextWatcher implements TextWatcher {

    private static final char DIGIT = '#';

    private final String mask;
    private boolean isUpdating;

    public PhoneTextWatcher(String mask) {
        this.mask = mask == null ? "" : mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating || mask.length() == 0) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            isUpdating = true;
            s.replace(0, s.length(), formatted);
            isUpdating = false;
        }
    }

    private String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }

        StringBuilder result = new StringBuilder();
        int digitIndex = 0;
        for (int i = 0; i < mask.length() && digitIndex < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == DIGIT) {
                result.append(digits.charAt(digitIndex++));
            } else {
                result.append(m);
            }
        }
        return result.toString();
    }
}
