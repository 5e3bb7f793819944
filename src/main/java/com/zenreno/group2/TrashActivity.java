/*
 * Lists the memos that sit in the trash and lets the user restore or permanently delete them, one
 * selection at a time or all at once. onCreate loads the trashed memos from the database into a
 * TrashAdapter that shares the same list object, so removing cards from the adapter also empties
 * the activity's copy. A long press enters selection mode, shows the selection toolbar and then
 * routes later taps to toggling; a plain tap opens the memo in TagNTrashActivity instead. Each
 * destructive action goes through a CustomDialog whose listeners update the database, then remove
 * the cards and set isUpdateView. When the user leaves, isUpdateView is handed back to the caller.
 */
package com.zenreno.group2;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.popupwindows.PopupTrash;
import com.zenreno.diary.TagNTrashActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class TrashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trash_activity);
        // Views must be looked up before initToolbar and initUI run, because both use the fields
        // set here; backPressedCallback comes last so back presses reach backAction once the
        // adapter exists.
        findViews();
        initToolbar();
        initUI();
        backPressedCallback();
    }

    private TrashAdapter trashAdapter;
    /**
     * The adapter is given this same list object, and swapData hands it each reloaded list, so
     * both always refer to the list on screen.
     */
    private ArrayList<Memo> trashArray = new ArrayList<>();

    private void findViews(){
        trashList = findViewById(R.id.trashList);
        trashEmpty = findViewById(R.id.trashEmpty);
    }

    private RelativeLayout s_toolbar;
    private TextView s_title;
    private ImageView s_all;


    private void initToolbar() {
        // toolbar
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.memo_001));
        ImageView close = findViewById(R.id.toolbar_close);
        close.setImageResource(R.drawable.ic_action_back_r);

        ImageView set = findViewById(R.id.toolbar_menu);
        // The menu click below reads trashAdapter, which is only created later in initUI, so it
        // works because the click cannot happen until onCreate has finished.
        set.setColorFilter(ContextCompat.getColor(this, R.color.color_selection), PorterDuff.Mode.SRC_IN);
        set.setVisibility(View.VISIBLE);

        // toolbar click
        close.setOnClickListener(v -> backAction());
        set.setOnClickListener(v -> new PopupTrash(this, trashAdapter.isSelection()).show());

        // selection toolbar & click
        s_toolbar = findViewById(R.id.selection_toolbar);
        s_title = findViewById(R.id.selection_title);
        // selection_01 is the select-all button; its selected state is kept in step with the
        // selection count by setSelectedItemToggle and selectedItemClick.
        s_all = findViewById(R.id.selection_01);
        ImageView unTrash = findViewById(R.id.selection_02);
        ImageView delete = findViewById(R.id.selection_03);

        s_all.setImageResource(R.drawable.ic_selection_all_s);
        unTrash.setImageResource(R.drawable.ic_selection_restore);
        delete.setImageResource(R.drawable.ic_action_delete_a);
    }

    private ErrorView trashEmpty;
    private RecyclerView trashList;

    private void initUI() {
        trashList.setHasFixedSize(true);
        trashList.setLayoutManager(new LinearLayoutManager(this));

        // List
        SetTrashArray();
        trashAdapter = new TrashAdapter(this, Glide.with(this), trashArray);
        trashList.setAdapter(trashAdapter);
        // The list is filled and attached before emptyTrash runs, because emptyTrash decides
        // visibility from the adapter's item count.
        Utils.playLayoutAnimation(this, trashList, 1);

        // data 없음
        emptyTrash();
    }

    //휴지통에 있는 메모 불러오기
    private void SetTrashArray(){
        trashArray = Utils.db.getAllMemoTrashed();
    }

    private void emptyTrash(){
        // Exactly one of the empty view and the list is shown: with 0 items the empty view is
        // visible and the list is gone, otherwise the reverse.
        boolean isEmpty = trashAdapter.getItemCount() == 0;
        trashEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        trashList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Reloads from the database and rebinds everything, used after the memo screen returns a
     * result so restores or deletes made there show up.
     */
    public void UpdateTrash(){
        SetTrashArray();
        trashAdapter.swapData(trashArray);
        emptyTrash();
    }

    public void TrashListItemClick(ArrayList<Memo> mMemoArray, int position){
        if(!trashAdapter.isSelection()) {
            // The memo screen reads the list through the static Utils.mMemoArray and the position
            // extra; request code 100 is the one onActivityResult checks.
            Utils.mMemoArray = mMemoArray;
            Intent intent = new Intent(this, TagNTrashActivity.class);
            intent.putExtra("memo_mode", 1);
            intent.putExtra("position", position);
            Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
        } else {
            // In selection mode a tap toggles the card rather than opening it.
            setSelectedItemToggle(position);
        }
    }

    public void TrashListItemLongClick(int position){
        // Ignored when there is nothing to select; otherwise the first long press shows the
        // toolbar and selects the pressed card, so the count starts at 1.
        if(trashAdapter.getItemCount() == 0) return;
        if(!trashAdapter.isSelection()){
            // selection
            setSelection();
            setSelectedItemToggle(position);
        }else{
            // selection item click
            setSelectedItemToggle(position);
        }
    }

    private void setSelectedItemToggle(int position){
        // The holder passes -1 (RecyclerView.NO_POSITION) when the view no longer has an adapter
        // position; then only the title is reset to a count of 0 and nothing is toggled.
        if(position == -1){
            s_title.setText(String.format(getString(R.string.todo_043), 0));
            return;
        }

        trashAdapter.toggleSelection(position);
        int count = trashAdapter.getSelectedCount();
        int itemCount = trashAdapter.getItemCount();

        // When the last selected card is toggled off the count reaches 0 and selection mode ends,
        // hiding the toolbar and clearing every highlight.
        if(count > 0) s_title.setText(String.format(getString(R.string.todo_043), count));
        else unSelection();

        // Select-all shows as active only when every card is selected, for example 5 of 5, and
        // turns off again at 4 of 5.
        s_all.setSelected(itemCount == count);
    }

    private void setSelection(){
        Utils.fadeInAnimation(s_toolbar, 400);
        trashAdapter.setSelection(true);
    }

    private void unSelection(){
        unSelectionToolbar();
        trashAdapter.unSelectionItemChanged();
    }

    private void unSelectionToolbar(){
        Utils.fadeOutAnimation(s_toolbar, 400);
    }

    public void selectedItemClick(View v){
        // Taps that come too soon after the previous one are dropped, so one double tap cannot
        // open two dialogs.
        if(!Utils.clickInterval()) return;
        switch (v.getId()){
            case R.id.selection_01: // select all
                int selectedCount = trashAdapter.getSelectedCount();
                // Select-all works as a toggle: if every card is already selected it leaves
                // selection mode, otherwise it selects them all and shows the new count.
                if(trashAdapter.getItemCount() == selectedCount) {
                    v.setSelected(false);
                    unSelection();
                } else {
                    v.setSelected(true);
                    trashAdapter.allSelection(true);
                    s_title.setText(String.format(getString(R.string.todo_043), trashAdapter.getSelectedCount()));
                }
                break;

            case R.id.selection_02: // restore
                // Restore and delete do nothing with an empty selection, so the dialogs always act
                // on at least one memo.
                if(trashAdapter.getSelectedCount() > 0) menuRestoreItem();
                break;

            case R.id.selection_03: // delete
                if(trashAdapter.getSelectedCount() > 0) menuDeleteItem();
                break;

            case R.id.selection_close: unSelection();
                break;
        }
    }

    // dialog
    private CustomDialog mCustomDialog;

    public void menuRestoreItem(){
        mCustomDialog = new CustomDialog(TrashActivity.this,
                getString(R.string.memo_031),
                getString(R.string.memo_032),
                getString(R.string.dialog_01),
                getString(R.string.memo_033),
                dismissClickListener,
                restoreItemClickListener);
        // Dismissing the dialog by confirming or cancelling always leaves selection mode and
        // resets the adapter's selection, after the confirm listener has removed the chosen cards.
        mCustomDialog.setOnDismissListener(dialog -> unSelection());
        mCustomDialog.show();
    }

    public void menuDeleteItem(){
        mCustomDialog = new CustomDialog(TrashActivity.this,
                getString(R.string.memo_021),
                getString(R.string.memo_029),
                getString(R.string.dialog_05),
                getString(R.string.dialog_01),
                deleteItemClickListener,
                dismissClickListener);
        mCustomDialog.setOnDismissListener(dialog -> unSelection());
        mCustomDialog.show();
    }

    public void menuRestoreAll(){
        mCustomDialog = new CustomDialog(TrashActivity.this,
                getString(R.string.memo_034),
                getString(R.string.memo_035),
                getString(R.string.dialog_01),
                getString(R.string.memo_033),
                dismissClickListener,
                restoreAllClickListener);
        // These whole-trash actions come from the popup menu, so on dismiss only the selection
        // toolbar is faded out instead of fully resetting the selection.
        mCustomDialog.setOnDismissListener(dialog -> unSelectionToolbar());
        mCustomDialog.show();
    }

    public void menuEmptyTrash(){
        mCustomDialog = new CustomDialog(TrashActivity.this,
                getString(R.string.memo_023),
                getString(R.string.memo_024),
                getString(R.string.dialog_05),
                getString(R.string.dialog_01),
                deleteAllClickListener,
                dismissClickListener);
        mCustomDialog.setOnDismissListener(dialog -> unSelectionToolbar());
        mCustomDialog.show();
    }

    // click
    private View.OnClickListener restoreItemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            /*
             * 휴지통 목록에서 선택된 모든 메모를 복원하고, 작업을 수행한 메소드
             * - 복원해야 할 앱 내 알람이 있는지 확인하고,
             * 이후 휴지통에서 복원하기 위한 설정 값들을 데이터베이스에 덮어씌운다.
             * - 해당 데이터 변경 값을 데이터베이스에 최종적으로 업데이트
             */

            // 선택된 메모가 어떤 것인지 확인하고, 해당 메모를 복원하기 위한 변수
            ArrayList<Memo> selectedMemo = new ArrayList<>();

            // 선택된 메모 개수를 확인하는 변수
            int memoSize = trashAdapter.getSelectedCount();

            // selection id
            SparseBooleanArray ids = trashAdapter.getSelectedIds();
            // Memos are gathered before any card is removed so each position still points at the
            // right memo; the keys come back in descending order, e.g. positions 4, 3, 1.
            for (int i = ids.size() - 1; i >= 0; i--) {
                if(ids.valueAt(i)) selectedMemo.add(trashAdapter.getItem(ids.keyAt(i)));
            }

            // 위에서 작성한 메모 개수 만큼 휴지통에서 복원하기 위한 루프문
            for(Memo toRestoreMemo: selectedMemo){
                // Each memo's reminder is restored and its trashed flag cleared to 0 before it is
                // written back, which is what moves it out of the trash.
                Utils.restoreReminder(getApplicationContext(), toRestoreMemo);
                toRestoreMemo.setTrashed(0);
                Utils.db.updateMemo(toRestoreMemo);
            }

            // 카드 삭제
            trashAdapter.selectedItemRemoved();

            // data 없음
            emptyTrash();
            // Dismissing fires the dismiss listener set in menuRestoreItem, which ends selection
            // mode only after the cards are gone.
            mCustomDialog.dismiss();

            // 사용자에게 작업을 수행했다는 확인을 위한 표시
            Utils.showToast(TrashActivity.this, String.format(Locale.US, getString(R.string.memo_030), memoSize));

            // Marks that memos changed so backAction reports RESULT_OK to the caller.
            isUpdateView = true;
        }
    };
    // delete
    private View.OnClickListener deleteItemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // 선택된 메모가 어떤 것인지 확인하고, 해당 메모의 정보를 삭제하기 위한 변수
            ArrayList<Memo> toDeleteArray = new ArrayList<>();

            // selection id
            int count = trashAdapter.getSelectedCount();
            // The count is read before removal so the toast reports how many were deleted, e.g. 3.
            SparseBooleanArray ids = trashAdapter.getSelectedIds();
            for (int i = ids.size() - 1; i >= 0; i--) {
                if(ids.valueAt(i)) toDeleteArray.add(trashAdapter.getItem(ids.keyAt(i)));
            }

            for(Memo memo: toDeleteArray){
                // The memo's files are removed before its row, permanently deleting it rather than
                // just moving it out of the trash.
                Utils.deleteMemoFiles(memo);
                Utils.db.deleteMemo(memo);
            }

            // 카드 삭제
            trashAdapter.selectedItemRemoved();

            // data 없음
            emptyTrash();
            mCustomDialog.dismiss();
            Utils.showToast(TrashActivity.this, String.format(Locale.US, getString(R.string.todo_046), count));

            isUpdateView = true;
        }
    };
    // restore all
    private View.OnClickListener restoreAllClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Walks from the last card to the first and restores each; memoSize is read first
            // because allItemRemoved empties the list.
            int memoSize = trashAdapter.getItemCount();
            for (int i = memoSize - 1; i >= 0; i--) {
                Memo toRestoreMemo = trashAdapter.getItem(i);
                Utils.restoreReminder(getApplicationContext(), toRestoreMemo);
                toRestoreMemo.setTrashed(0);
                Utils.db.updateMemo(toRestoreMemo);
            }
            // 카드 삭제
            trashAdapter.allItemRemoved();

            // data 없음
            emptyTrash();

            mCustomDialog.dismiss();
            Utils.showToast(TrashActivity.this, getString(R.string.memo_036));
            isUpdateView = true;
        }
    };
    // delete all
    private View.OnClickListener deleteAllClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int memoSize = trashAdapter.getItemCount();
            // Deletes every memo's files and database row; the list is only cleared afterwards by
            // allItemRemoved.
            for (int i = memoSize - 1; i >= 0; i--) {
                Memo memo = trashAdapter.getItem(i);
                Utils.deleteMemoFiles(memo);
                Utils.db.deleteMemo(memo);
            }
            // 카드 삭제
            trashAdapter.allItemRemoved();

            // data 없음
            emptyTrash();
            mCustomDialog.dismiss();
            Utils.showToast(TrashActivity.this, getString(R.string.file_05));
        }
    };

    public View.OnClickListener dismissClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    private boolean isUpdateView;
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // An update flag that is already true is kept; otherwise the returned extra decides,
            // defaulting to true when it is missing.
            if(!isUpdateView) isUpdateView = data.getBooleanExtra("isUpdateView", true);
            UpdateTrash();
        }
        // Reset after every returned result, whatever the request or result code.
        Utils.lockState2 = false;
    }

    @Override protected void onResume() {
        super.onResume();
        // Lock handling runs on every resume, including the return from the memo screen.
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { backAction(); }
        });
    }

    private void backAction() {
        // Back first leaves selection mode; only a second back closes the screen.
        if (trashAdapter.isSelection()) {
            unSelection();
            return;
        }

        if (isUpdateView) {
            Intent intent = getIntent();
            // The starting intent is sent back with isUpdateView so the caller knows memos were
            // restored or deleted.
            intent.putExtra("isUpdateView", isUpdateView);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
