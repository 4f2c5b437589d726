package com.dranonex.android.busanbus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what a screen shows, as the user reads it. */
final class Screen {
    /** The visible texts of each list row that shows any, in list order. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = text(list.getAdapter().getView(i, null, list));
            if (!row.isEmpty()) rows.add(row);
        }
        return rows;
    }

    /** The visible texts under a view, joined by single spaces. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(' ').append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }
}
