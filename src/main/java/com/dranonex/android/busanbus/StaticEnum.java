/*
 * Enums for MessageBox's button sets and results, plus Markers, whose constants each carry an int
 * read back through getValue.
 */
package com.dranonex.android.busanbus;

public class StaticEnum {
    public enum MessageBoxButtons { OKCancel, RetryCancel }

    public enum MessageBoxResult { ok, cancel, retry }

    public enum Markers {
        NORMAL(0);

        private final int value;

        Markers(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
