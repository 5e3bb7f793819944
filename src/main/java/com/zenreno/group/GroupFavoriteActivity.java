/*
 * Shows the user's favorite memos in a list grouped by month, and lets the user open a memo,
 * reverse the order, or select several memos to unfavorite or delete. The activity and
 * GroupFavoriteAdapter share one ArrayList: groupArray is the same object the adapter holds, so an
 * in-place reversal or an adapter-side removal is seen by both. Selection mode lives in the
 * adapter, and the activity drives it from taps, long taps and a selection toolbar. Each confirm
 * dialog ends selection mode when it is dismissed. Any change made here sets isUpdateView, so
 * leaving the screen returns RESULT_OK to the caller.
 */
package com.zenreno.group;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.bumptech.glide.Glide;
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

public class GroupFavoriteActivity extends BaseActivity {

	private GroupFavoriteAdapter groupAdapter;
	/**
	 * This is the same list instance the adapter displays after initUI and after each
	 * UpdateGroupFavorite. Replacing it without calling swapData would leave the adapter showing
	 * the old list.
	 */
	private ArrayList<Memo> groupArray = new ArrayList<>();

	/**
	 * Holds the confirm dialog currently shown; the confirm and cancel listeners dismiss it
	 * through this field.
	 */
	private CustomDialog mCustomDialog;

	private PinnedHeaderGroupView groupList;
	private RelativeLayout s_toolbar;
	private ImageView t_sortby;

	private TextView s_title;
	private ImageView s_all;
	private ErrorView group_empty;

	/**
	 * Set once memos have been changed from this screen; backAction then reports RESULT_OK.
	 */
	private boolean isUpdateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_favorite);
		// Views must be looked up before initUI attaches the adapter to groupList.
		findViews();
		initToolbar();
		initUI();
		backPressedCallback();
	}

	private void findViews() {
		groupList = findViewById(R.id.groupList);
		group_empty = findViewById(R.id.group_empty);
	}

	private void initToolbar() {
		TextView g_title   = findViewById(R.id.group_title);
		ImageView g_icon   = findViewById(R.id.group_icon);
		ImageView g_select = findViewById(R.id.group_selection);
		t_sortby           = findViewById(R.id.group_sortBy);

		g_title.setText(R.string.memo_046);
		g_icon.setImageResource(R.drawable.ic_memo_favorite_p);
		g_icon.setColorFilter(ContextCompat.getColor(this, R.color.ss_pink), PorterDuff.Mode.SRC_IN);
		g_select.setImageResource(R.drawable.ic_action_selection_c);
		t_sortby.setImageResource(R.drawable.ic_action_sort_c_s);

		g_icon.setOnClickListener(v -> backAction());

		// Passing -1 enters selection mode with nothing selected yet.
		g_select.setOnClickListener(v -> GroupFavoriteItemLongClick(-1));

		t_sortby.setOnClickListener(v -> {
			// The button's selected state records that the order is reversed, so a later reload
			// can apply the reversal again.
			t_sortby.setSelected(!t_sortby.isSelected());
			// Reverses the shared list in place, which also reorders the adapter's items; sections
			// are rebuilt before the redraw.
			Collections.reverse(groupArray);
			groupAdapter.notifyDataSectionChanged();
			Utils.playLayoutAnimation(this, groupList, 1);
		});

		// selection toolbar
		s_toolbar = findViewById(R.id.selection_toolbar);
		s_title   = findViewById(R.id.selection_title);
		s_all     = findViewById(R.id.selection_01);
		ImageView s_02    = findViewById(R.id.selection_02);
		ImageView s_03    = findViewById(R.id.selection_03);

		s_all.setImageResource(R.drawable.ic_selection_all_s);
		s_02.setImageResource(R.drawable.ic_selection_disable_favorite);
		s_03.setImageResource(R.drawable.ic_action_delete_a);
	}

	private void initUI() {
		groupList.setHasFixedSize(true);
		groupList.setLayoutManager(new LinearLayoutManager(this));

		groupArray = Utils.db.getAllMemoFavorite();
		groupAdapter = new GroupFavoriteAdapter(this, Glide.with(this), groupArray);
		groupList.setPinnedHeaderInterface(groupAdapter);
		groupList.setAdapter(groupAdapter);
		Utils.playLayoutAnimation(this, groupList, 1);

		emptyGroup();
	}

	private void emptyGroup() {
		// groupArray reflects removals made by the adapter because both hold the same list.
		boolean visible = groupArray.isEmpty();
		group_empty.setVisibility(visible ? View.VISIBLE : View.GONE);
		groupList.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@SuppressLint("NotifyDataSetChanged")
	public void UpdateGroupFavorite() {
		groupArray = Utils.db.getAllMemoFavorite();
		// Reloaded data arrives in database order, so the reversal is applied again when the sort
		// button is selected.
		if (t_sortby.isSelected()) {
			Collections.reverse(groupArray);
		}
		groupAdapter.swapData(groupArray);
		emptyGroup();
	}

	public void GroupFavoriteItemClick(ArrayList<Memo> arrayList, int position) {
		if (!groupAdapter.isSelection()) {
			// Outside selection mode a tap opens the memo. The list is passed through the static
			// Utils.mMemoArray and the position through the intent, using request code 100, which
			// onActivityResult checks.
			Utils.mMemoArray = arrayList;
			Intent intent = new Intent(this, TagNAddActivity.class);
			intent.putExtra("memo_mode", 1);
			intent.putExtra("position", position);
			Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
		} else {
			setSelectedItemToggle(position);
		}
	}

	public void GroupFavoriteItemLongClick(int position) {
		// Selection mode is never entered on an empty list.
		if (groupAdapter.getItemCount() == 0)
			return;

		if (!groupAdapter.isSelection()) {
			setSelection();
			setSelectedItemToggle(position);
		} else {
			setSelectedItemToggle(position);
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private void setSelectedItemToggle(int position) {
		if (position == -1) {   // selection mode without a selected item
			String msg = String.format(getString(R.string.todo_043), 0);
			s_title.setText(msg);
		} else {
			// Toggling updates the count, and reaching zero selected leaves selection mode; for
			// example, deselecting the only selected row calls unSelection.
			groupAdapter.toggleSelection(position);

			int size = groupAdapter.getSelectedCount();
			int count = groupAdapter.getItemCount();

			if (size > 0) {
				String msg = String.format(getString(R.string.todo_043), size);
				s_title.setText(msg);
			} else {
				unSelection();
			}

			// The select-all icon is lit only when every row is selected, for example 3 of 3.
			s_all.setSelected(count == size);
		}
	}

	private void setSelection() {
		Utils.fadeInAnimation(s_toolbar, 400);
		groupAdapter.setSelection(true);
	}

	private void unSelection() {
		unSelectionToolbar();
		groupAdapter.unSelectionItemChanged();
	}

	private void unSelectionToolbar() {
		Utils.fadeOutAnimation(s_toolbar, 400);
	}

	public void selectedItemClick(View v) {
		// Taps that Utils.clickInterval rejects are ignored.
		if (!Utils.clickInterval())
			return;

		switch (v.getId()) {
			case R.id.selection_01:
				int size = groupAdapter.getSelectedCount();
				int count = groupAdapter.getItemCount();

				// Select-all works as a toggle: if every row is already selected, it clears the
				// selection and leaves selection mode.
				if (count == size) {
					v.setSelected(false);
					unSelection();
				} else {
					v.setSelected(true);
					groupAdapter.allSelection(true);

					String msg = String.format(getString(R.string.todo_043), groupAdapter.getSelectedCount());
					s_title.setText(msg);
				}
				break;
			case R.id.selection_02:   // remove favorite
				size = groupAdapter.getSelectedCount();
				if (size > 0) {
					String title = getString(R.string.memo_085);
					String massage = String.format(Locale.US, getString(R.string.memo_086), size);
					mCustomDialog = new CustomDialog(this, title, massage,
							getString(R.string.dialog_05), getString(R.string.dialog_01),
							SelectedFavoriteClickListener, dismissClickListener);
					// The dismiss listener runs after either confirm or cancel, so selection mode
					// always ends. The confirm listeners dismiss only after removing rows, so the
					// selected ids are still present when selectedItemRemoved reads them.
					mCustomDialog.setOnDismissListener(dialog -> unSelection());
					mCustomDialog.show();
				}
				break;
			case R.id.selection_03:   // delete
				size = groupAdapter.getSelectedCount();
				String massage;
				if (size > 0) {
					// The "note_delete" preference chooses permanent deletion over moving to the
					// trash. SelectedDeleteClickListener reads it again when the user confirms.
					boolean chk = Utils.pref.getBoolean("note_delete", false);
					if (chk) {      // 노트 완전 삭제
						massage = getString(R.string.memo_029);
						mCustomDialog = new CustomDialog(this, getString(R.string.memo_021), massage,
								getString(R.string.dialog_05), getString(R.string.dialog_01),
								SelectedDeleteClickListener, dismissClickListener);
					} else {        // 휴지통으로 이동
						massage = String.format(Locale.US, getString(R.string.memo_079), size);
						mCustomDialog = new CustomDialog(this, getString(R.string.memo_018), massage,
								getString(R.string.memo_025), getString(R.string.dialog_01),
								SelectedDeleteClickListener, dismissClickListener);
					}
					mCustomDialog.setOnDismissListener(dialog -> unSelection());
					mCustomDialog.show();
				}
				break;
			case R.id.selection_close:
				unSelection();
				break;
		}
	}

	private View.OnClickListener SelectedFavoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Memo> arrayList = new ArrayList<>();

			int size = groupAdapter.getSelectedCount();
			SparseBooleanArray array = groupAdapter.getSelectedIds();

			// Selected memos are collected before any removal, because getItem indexes the current
			// list.
			for (int i = (array.size() - 1); i >= 0; i--) {
				if (array.valueAt(i)) {
					arrayList.add(groupAdapter.getItem(array.keyAt(i)));
				}
			}

			for (Memo t : arrayList) {
				t.setFavorite(0);
				Utils.db.updateMemo(t);
			}

			// Removes the unfavorited rows from the shared list; emptyGroup then switches to the
			// empty view if no rows remain.
			groupAdapter.selectedItemRemoved();
			emptyGroup();
			mCustomDialog.dismiss();
			Utils.showToast(GroupFavoriteActivity.this, String.format(getString(R.string.memo_087), size));

			isUpdateView = true;
		}
	};

	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCustomDialog.dismiss();
		}
	};

	private View.OnClickListener SelectedDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean chk = Utils.pref.getBoolean("note_delete", false);

			ArrayList<Memo> arrayList = new ArrayList<>();

			int size = groupAdapter.getSelectedCount();
			SparseBooleanArray array = groupAdapter.getSelectedIds();

			for (int i = (array.size() - 1); i >= 0; i--) {
				if (array.valueAt(i)) {
					arrayList.add(groupAdapter.getItem(array.keyAt(i)));
				}
			}

			for (Memo t : arrayList) {
				// Reminders are cancelled in both branches, so memos moved to the trash also lose
				// them.
				Utils.cancelReminder(getApplicationContext(), t);
				if (chk) {      // 완전 삭제
					Utils.deleteMemoFiles(t);
					Utils.db.deleteMemo(t);
				} else {        // 휴지통 이동
					t.setTrashed(1);
					Utils.db.updateMemo(t);
				}
			}

			groupAdapter.selectedItemRemoved();
			emptyGroup();
			mCustomDialog.dismiss();
			if (chk) {
				Utils.showToast(GroupFavoriteActivity.this,
						String.format(Locale.US, getString(R.string.todo_046), size));
			} else {
				Utils.showToast(GroupFavoriteActivity.this,
						String.format(Locale.US, getString(R.string.memo_080), size));
			}

			isUpdateView = true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the memo screen returned RESULT_OK with data, and the change is then
		// passed on to this activity's own caller.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			UpdateGroupFavorite();
			isUpdateView = true;
		}
		Utils.lockState2 = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	private void backAction() {
		// Back first leaves selection mode, and closes the activity only when no selection is
		// active.
		if (groupAdapter.isSelection()) {
			unSelection();
		} else {
			if (isUpdateView) {
				setResult(Activity.RESULT_OK, getIntent());
			}
			finish();
		}
	}

} // END CLASS
