/*
 * show builds a two-button AlertDialog whose positive label and result depend on the button set,
 * and reports each click to the listener as one MessageBoxResult. The listener must not be null,
 * since every click calls it.
 */
package com.dranonex.android.busanbus.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dranonex.android.busanbus.StaticEnum;

/**
 * 제목, 내용과 MessageBoxButtons 가 정하는 버튼을 가진 대화상자.
 * 누른 버튼은 iMessageBoxResult 로 전달한다.
 */
public class MessageBox {

    public interface iMessageBoxResult {
        void OnClickListener(StaticEnum.MessageBoxResult result);
    }

    public static void show(Context context, String title, String message,
                            StaticEnum.MessageBoxButtons buttons, final iMessageBoxResult listener) {
        // Only RetryCancel changes anything. OKCancel gives a 확인 button that reports ok.
        final boolean retry = buttons == StaticEnum.MessageBoxButtons.RetryCancel;
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one, here only 취소, reports cancel. Dismissing
                // the dialog with back or an outside touch calls no listener at all.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    listener.OnClickListener(StaticEnum.MessageBoxResult.cancel);
                } else {
                    listener.OnClickListener(retry ? StaticEnum.MessageBoxResult.retry : StaticEnum.MessageBoxResult.ok);
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(retry ? "재시도" : "확인", click)
                .setNegativeButton("취소", click)
                .show();
    }
}
