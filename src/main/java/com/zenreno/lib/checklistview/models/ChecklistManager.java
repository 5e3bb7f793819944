package com.zenreno.lib.checklistview.models;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenreno.lib.richeditor.RichTextEditor;
import com.zenreno.tagndiary.R;

/**
 * Builds checklist blocks and converts them. A checklist is stored as its items joined by 〔％〕,
 * each item being "〔v〕 " (checked) or "〔 〕 " (unchecked) followed by its text; the list and
 * to-do screens count items by these marks. As plain text an item is a "[x] " or "[ ] " line.
 */
public class ChecklistManager {

    static final String ITEM_SEPARATOR = "\u3014\uff05\u3015";
    static final String CHECKED = "\u3014v\u3015 ";
    static final String UNCHECKED = "\u3014 \u3015 ";

    final Activity activity;
    final RichTextEditor editor;
    /** checked_items_behavior: 1 moves a checked item to the bottom, 0 leaves it in place. */
    int moveCheckedOnBottom;

    public ChecklistManager(Activity activity, RichTextEditor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    public ChecklistManager moveCheckedOnBottom(int moveCheckedOnBottom) {
        this.moveCheckedOnBottom = moveCheckedOnBottom;
        return this;
    }

    /** A new checklist with one empty item. */
    public CheckListView createCheckListView() {
        CheckListView checkListView = new CheckListView(activity, this);
        checkListView.addItem("", false);
        return checkListView;
    }

    /** The checklist of a stored text; one empty item when it holds none. */
    public CheckListView convert(String saved) {
        CheckListView checkListView = new CheckListView(activity, this);
        if (!TextUtils.isEmpty(saved)) {
            for (String item : saved.split(ITEM_SEPARATOR)) {
                if (item.startsWith(CHECKED)) checkListView.addItem(item.substring(CHECKED.length()), true);
                else if (item.startsWith(UNCHECKED)) checkListView.addItem(item.substring(UNCHECKED.length()), false);
                else if (!item.isEmpty()) checkListView.addItem(item, false);
            }
        }
        if (checkListView.getChildCount() == 0) checkListView.addItem("", false);
        return checkListView;
    }

    /** The stored text of a checklist; empty items are left out. */
    public String convertChecklist(CheckListView checkListView) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < checkListView.getChildCount(); i++) {
            View row = checkListView.getChildAt(i);
            String text = CheckListView.textOf(row);
            if (TextUtils.isEmpty(text)) continue;
            if (builder.length() > 0) builder.append(ITEM_SEPARATOR);
            builder.append(CheckListView.isChecked(row) ? CHECKED : UNCHECKED).append(text);
        }
        return builder.toString();
    }

    /** The checklist as plain text lines; empty items are left out. */
    public String convertChecklistString(CheckListView checkListView) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < checkListView.getChildCount(); i++) {
            View row = checkListView.getChildAt(i);
            String text = CheckListView.textOf(row);
            if (TextUtils.isEmpty(text)) continue;
            if (builder.length() > 0) builder.append("\n");
            builder.append(CheckListView.isChecked(row) ? "[x] " : "[ ] ").append(text);
        }
        return builder.toString();
    }

    /** The item row whose text has focus, or null. */
    public View getFocusedItemView() {
        View focused = activity.getCurrentFocus();
        if (focused instanceof EditText && focused.getId() == R.id.checklist_text) {
            return (View) focused.getParent();
        }
        return null;
    }
}
