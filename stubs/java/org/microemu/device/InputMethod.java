/*
 * Stand-in for MicroEmulator 2.0.4's InputMethod, same members: its validate parses NUMERIC text
 * as an int, refusing longer digit strings (card numbers); here NUMERIC is MIDP's rule, an optional
 * '-' then digits. DECIMAL text must parse as a double ("" and "-" pass); other constraints pass.
 */
package org.microemu.device;

import javax.microedition.lcdui.TextField;

public abstract class InputMethod {
    public static final int INPUT_NONE = 0;
    public static final int INPUT_123 = 1;
    public static final int INPUT_ABC_UPPER = 2;
    public static final int INPUT_ABC_LOWER = 3;

    static InputMethod inputMethod = null;

    int inputMode;
    protected InputMethodListener inputMethodListener;
    protected int maxSize;

    public abstract void dispose();

    public abstract int getGameAction(int keyCode);

    public abstract int getKeyCode(int gameAction);

    public abstract String getKeyName(int keyCode) throws IllegalArgumentException;

    public void removeInputMethodListener(InputMethodListener l) {
        if (l == inputMethodListener) {
            inputMethodListener = null;
        }
    }

    /** Digits-only fields start in 123 mode, the others in lower-case letters. */
    public void setInputMethodListener(InputMethodListener l) {
        inputMethodListener = l;
        switch (l.getConstraints() & TextField.CONSTRAINT_MASK) {
            case TextField.NUMERIC:
            case TextField.PHONENUMBER:
            case TextField.DECIMAL:
                inputMode = INPUT_123;
                break;
            default:
                inputMode = INPUT_ABC_LOWER;
        }
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public static boolean validate(String text, int constraints) {
        int c = constraints & TextField.CONSTRAINT_MASK;
        if (text == null || (c != TextField.NUMERIC && c != TextField.DECIMAL)
                || text.equals("") || text.equals("-")) {
            return true;
        }
        if (c == TextField.DECIMAL) {
            try {
                Double.parseDouble(text);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        for (int i = text.charAt(0) == '-' ? 1 : 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
