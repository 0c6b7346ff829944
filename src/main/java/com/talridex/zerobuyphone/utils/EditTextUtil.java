/*
 * Keeps digits in an EditText grouped in fours with single spaces, for bank-card and phone-number
 * entry. It is called on each text change with the new content and the number of characters just
 * added. When the cursor is at the end, it only appends or drops one trailing space at a group
 * boundary. When the edit is mid-text, it strips all spaces with Util.trimSpace, rebuilds the
 * grouping and places the cursor again.
 */
package com.talridex.zerobuyphone.utils;

import android.widget.EditText;

public class EditTextUtil {

    /**
     * 输入银行卡/手机号时，每4个数字后自动加上空格
     */
    public static void handleBankNumEditText(EditText editText, CharSequence content,
            int lengthAfter) {
        // The cursor position tells whether the edit happened at the end of the text or inside it.
        int index = editText.getSelectionStart();
        // Only single-character inserts (1) and deletions (0) are handled; other counts, such as a
        // paste, leave the text unchanged.
        if (lengthAfter == 1) {
            if (index < content.length()) {
                insertLetterEditText(editText, content, index);
            } else {
                addLetterEditText(editText, content);
            }
        } else if (lengthAfter == 0) {
            if (index < content.length()) {
                deleteInsertEditText(editText, content, index);
            } else {
                deleteEditTextLetter(editText, content);
            }
        }
    }

    /**
     * 银行卡/手机号码输入框添加空格
     */
    private static void addLetterEditText(EditText editText, CharSequence sequence) {
        // The lengths 4, 9, 14 and 19 mark a just-completed group of four once earlier spaces are
        // counted. Typing the fourth digit of "1234" gives "1234 " with the cursor at 5.
        switch (sequence.length()) {
            case 4:
                editText.setText(sequence + " ");
                editText.setSelection(5);
                break;
            case 9:
                editText.setText(sequence + " ");
                editText.setSelection(10);
                break;
            case 14:
                editText.setText(sequence + " ");
                editText.setSelection(15);
                break;
            case 19:
                editText.setText(sequence + " ");
                editText.setSelection(20);
                break;
        }
    }

    /**
     * 银行卡/手机号码删除输入框空格
     */
    private static void deleteEditTextLetter(EditText editText, CharSequence sequence) {
        // Deleting the fifth digit of "1234 5" leaves "1234 " (length 5), so the now-trailing
        // space is also removed and the cursor goes to 4.
        switch (sequence.length()) {
            case 5:
                editText.setText(sequence.subSequence(0, sequence.length() - 1));
                editText.setSelection(4);
                break;
            case 10:
                editText.setText(sequence.subSequence(0, sequence.length() - 1));
                editText.setSelection(9);
                break;
            case 15:
                editText.setText(sequence.subSequence(0, sequence.length() - 1));
                editText.setSelection(14);
                break;
            case 20:
                editText.setText(sequence.subSequence(0, sequence.length() - 1));
                editText.setSelection(19);
                break;
        }
    }

    /**
     * 银行卡/手机号码输入框插入删除空格
     */
    private static void deleteInsertEditText(EditText editText, CharSequence sequence, int index) {
        // Thresholds use the digit count after spaces are stripped. For example, eight digits
        // "12345678" become "1234 5678", and nine become "1234 5678 9".
        String str = Util.trimSpace(sequence.toString());
        if (str.length() <= 4) {
            editText.setText(str);
        } else if (str.length() > 4 && str.length() < 9) {
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, str.length()));
        } else if (str.length() >= 9 && str.length() < 13) {
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, 8) + " "
                    + str.subSequence(8, str.length()));
        } else if (str.length() >= 13 && str.length() < 17) {
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, 8) + " "
                    + str.subSequence(8, 12) + " " + str.subSequence(12, str.length()));
        } else if (str.length() >= 17) {
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, 8) + " "
                    + str.subSequence(8, 12) + " " + str.subSequence(12, 16) + " "
                    + str.subSequence(16, str.length()));
        }
        // These indexes sit just after a separator, so the cursor moves back one to stay before
        // the gap.
        if (index == 5 || index == 10 || index == 15 || index == 20) {
            editText.setSelection(index - 1);
        } else {
            editText.setSelection(index);
        }
    }

    /**
     * 银行卡/手机号码输入框中插入空格
     */
    private static void insertLetterEditText(EditText editText, CharSequence sequence, int index) {
        // Thresholds here use the length including existing spaces. For example, inserting '0' at
        // index 2 of "1234 5678" gives "12034 5678" (length 10), which is rebuilt as "1203 4567
        // 8".
        if (sequence.length() > 4 && sequence.length() < 9) {
            String str = Util.trimSpace(sequence.toString());
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, str.length()));
        } else if (sequence.length() >= 9 && sequence.length() < 14) {
            String str = Util.trimSpace(sequence.toString());
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, 8) + " "
                    + str.subSequence(8, str.length()));
        } else if (sequence.length() >= 14 && sequence.length() < 19) {
            String str = Util.trimSpace(sequence.toString());
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, 8) + " "
                    + str.subSequence(8, 12) + " " + str.subSequence(12, str.length()));
        } else if (sequence.length() >= 19) {
            String str = Util.trimSpace(sequence.toString());
            editText.setText(str.subSequence(0, 4) + " " + str.subSequence(4, 8) + " "
                    + str.subSequence(8, 12) + " " + str.subSequence(12, 16) + " "
                    + str.subSequence(16, str.length()));

        }

        // A cursor that would land on a separator position is moved one step past the space.
        if (index == 4 || index == 9 || index == 14 || index == 19) {
            editText.setSelection(index + 1);
        } else {
            editText.setSelection(index);
        }
    }
}
