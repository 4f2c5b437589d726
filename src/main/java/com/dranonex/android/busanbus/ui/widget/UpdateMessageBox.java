/*
 * show puts a single-line EditText holding text, with the caret at its end, into an AlertDialog
 * shown on the activity. Each button click hands the tag and the current edited text to one of the
 * two listener methods.
 */
package com.dranonex.android.busanbus.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * text 가 입력된 편집란을 가진 대화상자. 버튼을 누르면 tag 와 편집된 글자를 돌려준다.
 */
public class UpdateMessageBox {

    public interface iUpdateMessageBoxResult {
        /**
         * Both callbacks get the text as edited when the button is pressed, not the original text.
         */
        void OnPostiveListener(Object tag, String text);

        void OnNegativeListener(Object tag, String text);
    }

    public static void show(Context context, Activity activity, String title, String text, final Object tag,
                            String positive, String negative, final iUpdateMessageBoxResult listener) {
        final EditText edit = new EditText(context);
        edit.setSingleLine();
        edit.setText(text);
        // The caret goes after the last character, so typing appends instead of replacing; with
        // empty text this is position 0.
        edit.setSelection(edit.getText().length());
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every button other than the positive one goes to OnNegativeListener. Dismissing
                // with back or an outside touch calls neither method.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.OnPostiveListener(tag, edit.getText().toString());
                } else {
                    listener.OnNegativeListener(tag, edit.getText().toString());
                }
            }
        };
        // 대화상자는 Activity 의 창에 띄운다.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(positive, click)
                .setNegativeButton(negative, click)
                .show();
    }
}
