/*
 * Shows a trashed memo read-only on the memo screen and lets the user restore it or delete it for
 * good. onCreate runs the parent setup, rebinds the toolbar to back, info drawer, restore and
 * delete, and registers a back handler that closes the drawer first. viewMemoAction sets the
 * icons, hides the unused actions and turns off editing and autosave. Restore and delete each ask
 * for confirmation through CustomDialog, change the database, set isUpdateView and close through
 * mFinish. mFinish returns RESULT_OK with that flag, so the caller knows to refresh.
 */
package com.zenreno.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

public class TagNTrashActivity extends TagNAddActivity {

    /**
     * ACTIVITY OVERRIDE METHOD
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebinds the toolbar for trash actions once the parent setup has run.
        initToolbar();
        backPressedCallback();
    }

    /**
     * TOOLBAR
     */
    @Override
    public void initToolbar() {
        // All seven actions are looked up so viewMemoAction can hide the last three; only the
        // first four get click handlers.
        action_01 = (ImageView) findViewById(R.id.toolbar_action_01);
        action_02 = (ImageView) findViewById(R.id.toolbar_action_02);
        action_03 = (ImageView) findViewById(R.id.toolbar_action_03);
        action_04 = (ImageView) findViewById(R.id.toolbar_action_04);
        action_05 = (ImageView) findViewById(R.id.toolbar_action_05);
        action_06 = (ImageView) findViewById(R.id.toolbar_action_06);
        action_07 = (ImageView) findViewById(R.id.toolbar_action_07);

        action_01.setOnClickListener(view -> mFinish());
        action_02.setOnClickListener(view -> OpenDrawer());
        action_03.setOnClickListener(view -> menuRestoreItem());
        action_04.setOnClickListener(view -> menuDeleteItem());
    }

    @Override
    public void viewMemoAction() {
        // 뷰페이저 스크롤 설정
        rPager.setPagingEnabled(true);
        // 타이틀 및 아이콘 설정
        action_01.setImageResource(R.drawable.ic_action_back_z);
        action_02.setImageResource(R.drawable.ic_action_info_a);
        action_03.setImageResource(R.drawable.ic_action_restore_a);
        action_04.setImageResource(R.drawable.ic_action_delete_a);
        // The extra toolbar actions are hidden, leaving only back, info, restore and delete for a
        // trashed memo.
        action_05.setVisibility(View.GONE);
        action_06.setVisibility(View.GONE);
        action_07.setVisibility(View.GONE);
        // Margins are converted from dp to pixels, 7 dp after info and 51 dp after restore, to
        // space out the remaining icons once the others are gone.
        setMarginEnd(action_02, Utils.dp2px(7.0F));
        setMarginEnd(action_03, Utils.dp2px(51.0F));
        // 타이틀 설정
        header_block.setVisibility(View.VISIBLE);
        // 편집모드 설정
        editMode = false;
        // 자동저장 중지
        clearSavedTimer();
    }

    /**
     * 액션버튼 오른쪽 여백 변경
     *
     * @Param Action button
     */
    private void setMarginEnd(View view, int end) {
        // Assumes the parent layout supplies margin-capable params; any other params type would
        // throw ClassCastException here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginEnd(end);
        // Setting the params again makes the view lay out with the new margin.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 메모 복원하기
     */
    public void menuRestoreItem() {
        // The argument order puts dismiss before restore here, while the delete dialog below puts
        // the confirming listener first, so the confirm action sits in the opposite button slot in
        // the two dialogs.
        mCustomDialog = new CustomDialog(this,
                getString(R.string.memo_031),
                getString(R.string.memo_068),
                getString(R.string.dialog_01),
                getString(R.string.memo_033),
                dismissClickListener,
                restoreItemClickListener);
        mCustomDialog.show();
    }

    /**
     * 메모 삭제하기
     */
    public void menuDeleteItem() {
        mCustomDialog = new CustomDialog(this,
                getString(R.string.memo_021),
                getString(R.string.memo_022),
                getString(R.string.dialog_05),
                getString(R.string.dialog_01),
                deleteItemClickListener,
                dismissClickListener);
        mCustomDialog.show();
    }

    /**
     * 트레쉬 메모 복원하기
     */
    private View.OnClickListener restoreItemClickListener = (View v) -> {
        // Update Status
        mMemo.setTrashed(0);
        // Clearing the trashed value and saving the same memo record restores it.
        Utils.db.updateMemo(mMemo);
        // 다이얼로그 종료
        mCustomDialog.dismiss();
        // 토스트
        Utils.showToast(this, getString(R.string.memo_069));
        // Update View Flag
        isUpdateView = true;
        // Action
        mFinish();
    };

    /**
     * 트레쉬 메모 삭제하기
     */
    private View.OnClickListener deleteItemClickListener = (View v) -> {
        // 트레쉬 메모 및 모든 이미지 파일 삭제
        Utils.deleteMemoFiles(mMemo);
        // Image files are removed first, using the memo's data, and then the database row.
        Utils.db.deleteMemo(mMemo);
        // 다이얼로그 종료
        mCustomDialog.dismiss();
        // 토스트
        Utils.showToast(this, getString(R.string.file_05));
        // Update View Flag
        isUpdateView = true;
        // Action
        mFinish();
    };

    /**
     * 다이얼로그 닫기
     */
    public View.OnClickListener dismissClickListener = (View v) -> mCustomDialog.dismiss();

    @Override
    public void mFinish() {
        // 메모 업데이트 여부
        if (isUpdateView) {
            Intent intent = getIntent();
            // The launching intent is reused as the result data to carry isUpdateView back to the
            // caller.
            intent.putExtra("isUpdateView", isUpdateView);
            setResult(Activity.RESULT_OK, intent);
        }
        // Without an update, no result is set, so the caller gets the default canceled result.
        finish();
    }

    /**
     * Back pressed 관련
     */
    private void backPressedCallback() {
        // The callback is enabled from the start (true), so it replaces the default back handling
        // on this screen.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        // Back closes an open info drawer first; only a press with the drawer closed finishes the
        // screen.
        if (isOpenDrawer()) {
            infoNavDrawer.closeDrawer(infoNav);
        } else {
            mFinish();
        }
    }
}
