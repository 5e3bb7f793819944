/*
 * Lists every memo that has a reminder, as loaded by Utils.db.getAllMemoReminder(), in a
 * month-grouped list whose pinned header and rows come from GroupReminderAdapter. The adapter's
 * rows call back into the public click methods here. A tap opens the memo editor. A long press or
 * the selection icon starts a selection mode whose toolbar can select all, clear reminders or
 * delete. groupArray is the same list object the adapter holds, so reversing it in place reorders
 * both. isUpdateView records any change so that leaving returns RESULT_OK.
 */
package com.zenreno.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.zenreno.alarm.AlarmReceiver;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GroupReminderActivity extends BaseActivity {

    private PinnedHeaderGroupView groupList;
    private ErrorView group_empty;

    /**
     * Shares its reference with the adapter. UpdateGroupReminder replaces it and passes the new
     * list to the adapter, which keeps the two in step.
     */
    private ArrayList<Memo> groupArray = new ArrayList<>();
    private GroupReminderAdapter groupAdapter;

    private ImageView s_all, t_sortby;
    private RelativeLayout s_toolbar;
    private TextView s_title;

    private CustomDialog mCustomDialog;
    /**
     * Set after reminders are cleared, memos are deleted or an edit returns OK; backAction then
     * reports RESULT_OK.
     */
    private boolean isUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        // Views must be found before initToolbar and initUI use them. The sort listener reads
        // groupAdapter only when clicked, which is after initUI has created it.
        findViews();
        initToolbar();
        initUI();
        // OnBackPressed
        backPressedCallback();
    }

    private void findViews() {
        groupList = findViewById(R.id.groupList);
        group_empty = findViewById(R.id.group_empty);
    }

    private void initToolbar() {
        ImageView t_icon = findViewById(R.id.group_icon);
        TextView t_title = findViewById(R.id.group_title);
        ImageView t_selection = findViewById(R.id.group_selection);
        t_sortby = findViewById(R.id.group_sortBy);
        // content
        t_title.setText(getString(R.string.memo_045));
        t_icon.setImageResource(R.drawable.ic_memo_reminder_p);
        int padding = Utils.dp2px(13);
        t_icon.setPadding(padding, padding, padding, padding);
        t_selection.setImageResource(R.drawable.ic_action_selection_or);
        t_sortby.setImageResource(R.drawable.ic_action_sort_or_s);
        // click
        t_icon.setOnClickListener(v -> backAction());
        // Passing -1 enters selection mode with no row toggled and a title count of 0.
        t_selection.setOnClickListener(v -> GroupReminderItemLongClick(-1));
        // The button's selected state remembers the reversal so UpdateGroupReminder can reapply
        // it. notifyDataSectionChanged must rebuild the month sections before rebinding, because
        // header positions move when the order flips.
        t_sortby.setOnClickListener(v -> {
            t_sortby.setSelected(!t_sortby.isSelected());
            Collections.reverse(groupArray);
            groupAdapter.notifyDataSectionChanged();
        });

        // selection
        s_toolbar = findViewById(R.id.selection_toolbar);
        s_title = findViewById(R.id.selection_title);
        s_all = findViewById(R.id.selection_01);
        ImageView s_reminder = findViewById(R.id.selection_02);
        ImageView s_delete = findViewById(R.id.selection_03);
        // content
        s_all.setImageResource(R.drawable.ic_selection_all_s);
        s_reminder.setImageResource(R.drawable.ic_selection_reminder);
        s_delete.setImageResource(R.drawable.ic_action_delete_a);
    }

    private void initUI() {
        groupList.setHasFixedSize(true);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        // The list must be replaced before the adapter is built, because the adapter keeps this
        // exact reference.
        groupArray = Utils.db.getAllMemoReminder();
        groupAdapter = new GroupReminderAdapter(this, Glide.with(this), groupArray);
        groupList.setPinnedHeaderInterface(groupAdapter);
        groupList.setAdapter(groupAdapter);
        Utils.playLayoutAnimation(this, groupList, 1);
        emptyGroup();
    }

    /**
     * Called after every load or removal, so an empty result swaps the list for the empty view.
     */
    private void emptyGroup() {
        boolean isEmpty = groupArray.isEmpty();
        group_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        groupList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    // reload the reminder list, keeping the current sort order
    public void UpdateGroupReminder() {
        // A fresh load comes in database order, so the reversal is reapplied when the sort button
        // is selected; swapData then rebuilds the sections.
        groupArray = Utils.db.getAllMemoReminder();
        if (t_sortby.isSelected())
            Collections.reverse(groupArray);
        groupAdapter.swapData(groupArray);
        emptyGroup();
    }

    /**
     * Outside selection mode, the whole list goes through the static Utils.mMemoArray together
     * with the tapped position. The editor starts with request code 100, which onActivityResult
     * checks. In selection mode a tap only toggles that row.
     */
    public void GroupReminderItemClick(ArrayList<Memo> mArray, int mPosition) {
        if (!groupAdapter.isSelection()) {
            Utils.mMemoArray = mArray;
            Intent intent = new Intent(this, TagNAddActivity.class);
            intent.putExtra("memo_mode", 1);
            intent.putExtra("position", mPosition);
            Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
        } else {
            setSelectedItemToggle(mPosition);
        }
    }

    public void GroupReminderItemLongClick(int mPosition) {
        // With an empty list, neither the toolbar nor selection mode is started.
        if (groupAdapter.getItemCount() == 0)
            return;
        // Entering selection mode first shows the toolbar and flags the adapter, then toggles the
        // pressed row.
        if (!groupAdapter.isSelection()) {
            setSelection();
            setSelectedItemToggle(mPosition);
        } else {
            setSelectedItemToggle(mPosition);
        }
    }

    private void setSelectedItemToggle(int mPosition) {
        // -1 is the sentinel from the toolbar selection icon: the title shows 0 and no row is
        // toggled.
        if (mPosition == -1) {
            s_title.setText(String.format(getString(R.string.todo_043), 0));
            return;
        }
        groupAdapter.toggleSelection(mPosition);
        // The count is read after the toggle. Once it drops to 0, selection mode ends instead of
        // showing a count of 0.
        int cntChoice = groupAdapter.getSelectedCount();
        int itemCount = groupAdapter.getItemCount();
        // s_title & s_all
        if (cntChoice > 0)
            s_title.setText(String.format(getString(R.string.todo_043), cntChoice));
        else
            unSelection();
        // Select-all is lit only when every row is selected, e.g. 4 of 4 but not 3 of 4.
        s_all.setSelected(itemCount == cntChoice);
    }

    private void setSelection() {
        Utils.fadeInAnimation(s_toolbar, 200L);
        groupAdapter.setSelection(true);
    }

    /**
     * Rows receive the "unSelection" payload and drop their highlight without a full rebind,
     * before the adapter's flag and positions are reset.
     */
    private void unSelection() {
        unSelectionToolbar();
        groupAdapter.unSelectionItemChanged();
    }

    private void unSelectionToolbar() {
        // start anim
        Utils.fadeOutAnimation(s_toolbar, 200L);
    }

    public void selectedItemClick(View v) {
        // A click that Utils.clickInterval() rejects is dropped before any action.
        if (!Utils.clickInterval())
            return;

        int cntChoice, itemCount;
        switch (v.getId()) {
            case R.id.selection_close:
                unSelection();
                break;

            case R.id.selection_01:
                cntChoice = groupAdapter.getSelectedCount();
                itemCount = groupAdapter.getItemCount();
                // Acts as a toggle: with every row already selected it clears them and leaves
                // selection mode; otherwise it selects all rows and shows the new count.
                if (itemCount == cntChoice) {
                    v.setSelected(false);
                    unSelection();
                } else {
                    v.setSelected(true);
                    groupAdapter.allSelection(true);
                    s_title.setText(String.format(getString(R.string.todo_043), groupAdapter.getSelectedCount()));
                }
                break;

            case R.id.selection_02:
                // 알림 해제
                cntChoice = groupAdapter.getSelectedCount();
                if (cntChoice > 0) {
                    // Whichever button closes the dialog, the dismiss listener ends selection
                    // mode. The selection therefore lasts until the confirm action has used it.
                    mCustomDialog = new CustomDialog(this,
                            getString(R.string.memo_082),
                            String.format(Locale.US, getString(R.string.memo_083), cntChoice),
                            getString(R.string.dialog_05),
                            getString(R.string.dialog_01),
                            SelectedReminderClickListener, dismissClickListener);
                    mCustomDialog.setOnDismissListener(dialog -> unSelection());
                    mCustomDialog.show();
                }
                break;

            case R.id.selection_03:
                // 삭제
                cntChoice = groupAdapter.getSelectedCount();
                if (cntChoice > 0) {
                    // The "note_delete" preference picks a permanent-delete dialog or a
                    // move-to-trash dialog; the confirm listener reads it again to act the same
                    // way.
                    boolean noteDelete = Utils.pref.getBoolean("note_delete", false);
                    if (noteDelete) {
                        mCustomDialog = new CustomDialog(this,
                                getString(R.string.memo_021),
                                getString(R.string.memo_029),
                                getString(R.string.dialog_05),
                                getString(R.string.dialog_01),
                                SelectedDeleteClickListener, dismissClickListener);
                    } else {
                        mCustomDialog = new CustomDialog(this,
                                getString(R.string.memo_018),
                                String.format(Locale.US, getString(R.string.memo_079), cntChoice),
                                getString(R.string.memo_025),
                                getString(R.string.dialog_01),
                                SelectedDeleteClickListener, dismissClickListener);
                    }
                    mCustomDialog.setOnDismissListener(dialog -> unSelection());
                    mCustomDialog.show();
                }
                break;
        }
    }

    /**
     * Selected memos are collected before any change, since removing rows shifts positions. Each
     * alarm is cancelled before the reminder string is emptied, because CancelReminder skips an
     * empty reminder. The count is captured before removal for the toast.
     */
    private final View.OnClickListener SelectedReminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Memo> T = new ArrayList<>();
            int cntChoice = groupAdapter.getSelectedCount();
            SparseBooleanArray mSparseBooleanArray = groupAdapter.getSelectedIds();
            for (int i = (mSparseBooleanArray.size() - 1); i >= 0; i--) {
                if (mSparseBooleanArray.valueAt(i)) {
                    T.add(groupAdapter.getItem(mSparseBooleanArray.keyAt(i)));
                }
            }
            for (Memo memo : T) {
                CancelReminder(memo);
                memo.setReminder("");
                Utils.db.updateMemo(memo);
            }
            // The selection itself is cleared afterwards by the dialog's dismiss listener.
            groupAdapter.selectedItemRemoved();
            emptyGroup();
            mCustomDialog.dismiss();
            Utils.showToast(GroupReminderActivity.this, String.format(Locale.US, getString(R.string.memo_084), cntChoice));
            isUpdateView = true;
        }
    };

    /**
     * After closing, the OnDismissListener set in selectedItemClick ends selection mode.
     */
    private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * The alarm is always cancelled. Depending on "note_delete", each memo is either removed along
     * with its files and database row, or marked trashed and saved; the toast follows the same
     * choice.
     */
    private final View.OnClickListener SelectedDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean noteDelete = Utils.pref.getBoolean("note_delete", false);
            ArrayList<Memo> T = new ArrayList<>();
            int cntChoice = groupAdapter.getSelectedCount();
            SparseBooleanArray mSparseBooleanArray = groupAdapter.getSelectedIds();
            for (int i = (mSparseBooleanArray.size() - 1); i >= 0; i--) {
                if (mSparseBooleanArray.valueAt(i)) {
                    T.add(groupAdapter.getItem(mSparseBooleanArray.keyAt(i)));
                }
            }
            for (Memo memo : T) {
                Utils.cancelReminder(getApplicationContext(), memo);
                if (noteDelete) {
                    Utils.deleteMemoFiles(memo);
                    Utils.db.deleteMemo(memo);
                } else {
                    memo.setTrashed(1);
                    Utils.db.updateMemo(memo);
                }
            }
            groupAdapter.selectedItemRemoved();
            emptyGroup();
            mCustomDialog.dismiss();
            if (noteDelete) {
                Utils.showToast(GroupReminderActivity.this, String.format(Locale.US, getString(R.string.todo_046), cntChoice));
            } else {
                Utils.showToast(GroupReminderActivity.this, String.format(Locale.US, getString(R.string.memo_080), cntChoice));
            }
            isUpdateView = true;
        }
    };

    // 알림 해제
    public void CancelReminder(Memo memo) {
        if (!TextUtils.isEmpty(memo.getReminder()))
            new AlarmReceiver().cancelAlarm(getApplicationContext(), memo.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null intent reloads the list and marks the view as changed.
        if (requestCode == 100) {
            // 완료되면 GroupList Update
            if (resultCode == RESULT_OK && data != null) {
                UpdateGroupReminder();
                isUpdateView = true;
            }
        }
        Utils.lockState2 = false;
    }

    // OnBackPressed
    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                backAction();
            }
        });
    }

    private void backAction() {
        // The first back press only leaves selection mode; the next one finishes, returning the
        // incoming intent with RESULT_OK when something changed.
        if (groupAdapter.isSelection()) {
            unSelection();
        } else {
            if (isUpdateView) {
                setResult(RESULT_OK, getIntent());
            }
            finish();
        }
    }
}
