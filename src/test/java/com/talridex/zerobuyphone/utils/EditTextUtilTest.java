/*
 * Checks that EditTextUtil.handleBankNumEditText puts the digits of a card number back into groups
 * of four after a deletion leaves a group of three.
 */
package com.talridex.zerobuyphone.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.talridex.zerobuyphone.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EditTextUtilTest extends AppTestBase {

    /** A digit deleted inside the number regroups the rest by four, at every length. */
    @Test
    public void deletingInsideRegroupsByFour() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        // Each pair holds the text after the deletion and the text expected. For example, the
        // digits 123467890123 of the last case fill exactly three groups, with no trailing space.
        String[][] cases = {
                {"1234 678 9012 3456 78", "1234 6789 0123 4567 8"},
                {"1234 678 9012 3456 7", "1234 6789 0123 4567"},
                {"1234 678 9012 3", "1234 6789 0123"},
        };
        for (String[] c : cases) {
            edit.setText(c[0]);
            edit.setSelection(5);
            EditTextUtil.handleBankNumEditText(edit, edit.getText(), 0);
            assertEquals(c[1], edit.getText().toString());
        }
    }
}
