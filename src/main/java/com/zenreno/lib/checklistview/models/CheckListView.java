package com.zenreno.lib.checklistview.models;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

/**
 * Checklist block of the editor: one row per item, each with a check box, its text and a delete
 * button. Enter adds an item below (on an empty last item it leaves the list); Delete on an empty
 * item removes it, and the list goes when its last item goes.
 */
public class CheckListView extends LinearLayout {

    private final ChecklistManager manager;
    private boolean itemEditMode = true;

    public CheckListView(Context context, ChecklistManager manager) {
        super(context);
        this.manager = manager;
        setOrientation(VERTICAL);
    }

    public ChecklistManager getManager() {
        return manager;
    }

    /** Appends an unchecked item and, in edit mode, puts the cursor in it. */
    public void addItem(String text) {
        View row = addItem(text, false);
        if (itemEditMode) focusItem(row, false);
    }

    View addItem(String text, boolean checked) {
        return addItem(text, checked, getChildCount());
    }

    private View addItem(String text, boolean checked, int index) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.checklist_item, this, false);
        CheckBox checkBox = row.findViewById(R.id.checklist_check);
        EditText editText = row.findViewById(R.id.checklist_text);

        editText.setText(text);
        checkBox.setChecked(checked);
        showChecked(editText, checked);
        checkBox.setOnCheckedChangeListener((v, isChecked) -> {
            showChecked(editText, isChecked);
            if (manager.moveCheckedOnBottom == 1) moveItem(row, isChecked);
        });

        editText.setOnEditorActionListener((v, actionId, event) -> {
            editorActionEnter(row);
            return true;
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && editText.length() == 0) {
                removeItem(row);
                return true;
            }
            return false;
        });
        row.findViewById(R.id.checklist_delete).setOnClickListener(v -> removeItem(row));

        addView(row, index);
        setRowEditMode(row, itemEditMode);
        return row;
    }

    /**
     * Enter in an item: a new empty item goes below it. On an empty last item the item is dropped
     * (unless it is the only one) and the cursor moves to the text after the list.
     */
    public void editorActionEnter(View itemView) {
        int index = itemView == null ? getChildCount() - 1 : indexOfChild(itemView);
        if (itemView != null && index == getChildCount() - 1 && textOf(itemView).isEmpty()) {
            if (getChildCount() > 1) removeView(itemView);
            manager.editor.nextFocusEdit(this);
            return;
        }
        focusItem(addItem("", false, index + 1), false);
    }

    private void removeItem(View row) {
        int index = indexOfChild(row);
        removeView(row);
        if (getChildCount() == 0) {
            manager.editor.removeChildView(this);
        } else {
            focusItem(getChildAt(Math.max(index - 1, 0)), true);
        }
    }

    /** Checked items go to the bottom; unchecked ones back above the first checked item. */
    private void moveItem(View row, boolean checked) {
        removeView(row);
        int index = getChildCount();
        if (!checked) {
            for (int i = 0; i < getChildCount(); i++) {
                if (isChecked(getChildAt(i))) {
                    index = i;
                    break;
                }
            }
        }
        addView(row, index);
    }

    private void focusItem(View row, boolean atEnd) {
        EditText editText = row.findViewById(R.id.checklist_text);
        editText.requestFocus();
        editText.setSelection(atEnd ? editText.length() : 0);
    }

    private void showChecked(EditText editText, boolean checked) {
        editText.setPaintFlags(checked ? editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : editText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        editText.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.black_01_t40 : R.color.black));
    }

    /** New checklists start in edit mode with the cursor in the last item. */
    public void setEditMode(boolean editMode) {
        setItemEditMode(editMode);
        if (editMode && getChildCount() > 0) focusItem(getChildAt(getChildCount() - 1), true);
    }

    /** Outside edit mode the items can be read only: no typing, checking or deleting. */
    public void setItemEditMode(boolean editMode) {
        itemEditMode = editMode;
        for (int i = 0; i < getChildCount(); i++) setRowEditMode(getChildAt(i), editMode);
    }

    private void setRowEditMode(View row, boolean editMode) {
        EditText editText = row.findViewById(R.id.checklist_text);
        editText.setFocusable(editMode);
        editText.setFocusableInTouchMode(editMode);
        row.findViewById(R.id.checklist_check).setEnabled(editMode);
        row.findViewById(R.id.checklist_delete).setVisibility(editMode ? VISIBLE : GONE);
    }

    static String textOf(View row) {
        return ((EditText) row.findViewById(R.id.checklist_text)).getText().toString();
    }

    static boolean isChecked(View row) {
        return ((CheckBox) row.findViewById(R.id.checklist_check)).isChecked();
    }
}
