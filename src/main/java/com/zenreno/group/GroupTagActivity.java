/*
 * Lists memos filtered by the tags the user picks from a tag strip, joining the picks with AND or
 * OR, and lets the user open, add, retag or delete those memos. Tapping a tag toggles it in the
 * tags and colors lists and calls UpdateGroupTag, which queries again, rebuilds groupArray, hands
 * it to the adapter and shows or hides the empty view. A long press enters a selection mode, and
 * its toolbar acts on the adapter's selected positions through dialogs. Changes to memos or tags
 * set isUpdateView, which backAction reports to the caller as RESULT_OK when the screen closes.
 */
package com.zenreno.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.STagDialog;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tag.TagAddActivity;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GroupTagActivity extends BaseActivity {

	private RelativeLayout s_toolbar;
	private TagContainerLayout tagContainer;
	private ImageView s_all, t_sortBy;
	private TextView s_title, t_andOr;
	private TagView tagView;
	private PinnedHeaderGroupView groupList;
	private ErrorView group_empty;

	private GroupTagAdapter groupAdapter;

	private CustomDialog mCustomDialog;
	private STagDialog sDialog;
	
	/**
	 * Memos currently listed. setGroupArray replaces this list with a new query result, and the
	 * sort button reverses it in place.
	 */
	private ArrayList<Memo> groupArray = new ArrayList<>();
	/**
	 * Names of the tags picked in the strip. When it is empty there is no filter, and every tagged
	 * memo from getAllMemoTag is listed.
	 */
	private ArrayList<String> tags = new ArrayList<>();
	/**
	 * Color strings added and removed together with the picked tag names.
	 */
	private ArrayList<String> colors = new ArrayList<>();
	/**
	 * Set after any memo or tag change made here, so backAction knows whether to return a result.
	 */
	private boolean isUpdateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_tag_activity);

		// Order matters: initToolbar finds t_sortBy and t_andOr, and setGroupArray and
		// getTagOperator read both while initUI builds the first list.
		findViews();
		initToolbar();
		initUI();
		backPressedCallback();
	}

	private void findViews() {
		tagContainer = findViewById(R.id.tag_container);
        groupList = findViewById(R.id.groupList);
		group_empty = findViewById(R.id.group_empty);
	}

	private void receivedIntent(){
		Intent i = getIntent();
		tags = i.getStringArrayListExtra("tags");
		colors = i.getStringArrayListExtra("colors");
	}

	private void initToolbar() {
		t_sortBy = findViewById(R.id.group_sortBy);
		t_andOr = findViewById(R.id.tag_andOr);

		findViewById(R.id.group_icon).setOnClickListener(v -> backAction());
		findViewById(R.id.group_add).setOnClickListener(v -> addTagIntent());
		// Passing -1 enters selection mode with a count of zero and toggles no row.
		findViewById(R.id.group_selection).setOnClickListener(v -> GroupTagItemLongClick(-1));

		t_sortBy.setOnClickListener(v -> {
			t_sortBy.setSelected(!t_sortBy.isSelected());
			// Reverses the current list instead of querying again. setGroupArray reapplies the
			// reversal on each reload while the button stays selected.
			Collections.reverse(groupArray);
			groupAdapter.notifyDataSectionChanged();
		});

		// The operator is saved under "tagOperator". A selected view means OR and an unselected
		// one means AND.
		t_andOr.setSelected(Utils.pref.getBoolean("tagOperator", false));
		t_andOr.setText(t_andOr.isSelected() ? "OR" : "AND");

		findViewById(R.id.tag_andOr_frame).setOnClickListener(v -> {
			t_andOr.setSelected(!t_andOr.isSelected());
			t_andOr.setText(t_andOr.isSelected() ? "OR" : "AND");
			Utils.savePrefs("tagOperator", t_andOr.isSelected());
			// Queries again at once so the list matches the new operator.
			UpdateGroupTag();
		});

		s_toolbar = findViewById(R.id.selection_toolbar);
		s_title = findViewById(R.id.selection_title);
		s_all = findViewById(R.id.selection_01);
		ImageView s_tag = findViewById(R.id.selection_02);
		ImageView s_delete = findViewById(R.id.selection_03);

		s_all.setImageResource(R.drawable.ic_selection_all_s);
		s_tag.setImageResource(R.drawable.ic_selection_tag);
		s_delete.setImageResource(R.drawable.ic_action_delete_a);
	}

	private void initUI() {
		initTagList();

		groupList.setHasFixedSize(true);
		groupList.setLayoutManager(new LinearLayoutManager(this));

		setGroupArray();
        groupAdapter = new GroupTagAdapter(this, Glide.with(this), groupArray);
        groupList.setPinnedHeaderInterface(groupAdapter);
        groupList.setAdapter(groupAdapter);
		Utils.playLayoutAnimation(this, groupList, 1);

		emptyGroup();

		findViewById(R.id.tag_floating).setOnClickListener(v -> NewMemoIntent());
	}

	private void initTagList() {
		setTagList();

		tagContainer.setOnTagClickListener((position, text, array, color) -> {
			tagView = tagContainer.getTagView(position);
			Utils.playAnimateButton(tagView);

			if (tags.contains(text)) {
				// Deselecting restores the tag's own color in three shades, built by putting
				// different alpha bytes before its hex value, the same way setTagList draws it.
				tagView.setTagColorInvalidate(Color.parseColor("#26" + array), Color.parseColor("#D9" + array), Color.parseColor("#" + array));
				tags.remove(text);
				colors.remove(array);
			} else {
				// Selected tags get a fixed highlight whose fill and text colors depend on the
				// dark theme.
				tagView.setTagColorInvalidate(Color.parseColor("#".concat(Utils.isDarkTheme(this) ? "E6F2F4" : "53477F")), Color.parseColor("#53477F"), Color.parseColor("#".concat(Utils.isDarkTheme(this) ? "000000" : "FFFFFF")));
				tags.add(text);
				colors.add(array);
			}
			UpdateGroupTag();
		});
	}
	
	/**
	 * Turns a stored tag string into names, so "―a―b―" gives [a, b]. An empty or null string gives
	 * an empty list.
	 */
	private ArrayList<String> addTagString(String tag) {
		ArrayList<String> array = new ArrayList<>();
		if(!TextUtils.isEmpty(tag)) {
			String[] separate = tag.split("\u2015");
			// split drops trailing empty strings, and subList(1, …) skips the empty string before
			// the first separator.
			array.addAll(Arrays.asList(separate).subList(1, separate.length));
		}
		return array;
	}

	private void setTagList() {
		ArrayList<Tag> tagList = Utils.db.getAllTagPos();
		// With no tags in the database the strip is cleared instead of filled.
		if(!tagList.isEmpty()) {
			List<String> txtArray = new ArrayList<>();
			List<int[]> colorArray = new ArrayList<>();
			List<String> imageArray = new ArrayList<>();
			
			for (Tag tag : tagList) {
				txtArray.add(tag.getName());
				
				String color = tag.getColor();
				// Each tag gets three shades of its color, with alpha bytes 26, D9 and full, for
				// the container to use as its colors.
				colorArray.add(new int[] {Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color)});
				
				imageArray.add(tag.getImage());
			}
			tagContainer.setTags(txtArray, colorArray, imageArray);
		} else {
			emptyTags();
		}
	}

	private void initSelectedTagView() {
		for (View tagView : tagContainer.getChildViews()) {
			TagView tagView2 = (TagView) tagView;
			// Highlights only the tags that are still in the picked list, after the strip is
			// rebuilt.
			if (tags.contains(tagView2.getText()))
				tagView2.setTagColorInvalidate(Color.parseColor("#".concat(Utils.isDarkTheme(this) ? "E6F2F4" : "53477F")), Color.parseColor("#53477F"), Color.parseColor("#".concat(Utils.isDarkTheme(this) ? "000000" : "FFFFFF")));
		}
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	private String getTagOperator() {
		// Spaces are kept on both sides because the value is passed straight to
		// fetchAllMemoByTags.
		return t_andOr.isSelected() ? " OR " : " AND ";
	}

	private void UpdateTagList() {
		// Rebuilding the strip redraws every tag in its default colors, so the picked tags are
		// highlighted again afterwards.
		setTagList();
		initSelectedTagView();
		UpdateGroupTag();
	}

	private void emptyTags() {
		if (tagContainer.getChildCount() > 0)
			tagContainer.removeAllTags();
	}

    private void setGroupArray() {
		if (tags.isEmpty()) {
			// With no filter, the list is replaced by getAllMemoTag. Otherwise only memos matching
			// the picked tags under the current operator are listed.
			groupArray = Utils.db.getAllMemoTag();
		} else {
			groupArray = Utils.db.fetchAllMemoByTags(tags, getTagOperator(), 0);
		}
		
		// Keeps the reversed order after each reload while the sort button is selected.
		if (t_sortBy.isSelected())
			Collections.reverse(groupArray);
	}

	public void UpdateGroupTag() {
		setGroupArray();
		groupAdapter.swapData(groupArray);
		emptyGroup();
	}

	private void emptyGroup() {
		boolean empty = groupArray.isEmpty();
		group_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	private void addTagIntent() {
		Intent i = new Intent(GroupTagActivity.this, TagAddActivity.class);
		Utils.callActivityForResult(this, i, 103, R.anim.n_fade_in);
	}

	public void GroupTagItemClick(ArrayList<Memo> mMemoArray, int position) {
        if (!groupAdapter.isSelection()) {
			Utils.mMemoArray = mMemoArray;
			Intent i = new Intent(GroupTagActivity.this, TagNAddActivity.class);
			i.putExtra("memo_mode", 1);
			i.putExtra("position", position);
			Utils.callActivityForResult(this, i, 100, R.anim.n_fade_in);
        } else {
            setSelectedItemToggle(position);
        }
    }

	public void GroupTagItemLongClick(int position) {
		// Selection mode is never entered on an empty list.
		if(groupAdapter.getItemCount() == 0) return;

		if (!groupAdapter.isSelection()) {
			setSelection();
            setSelectedItemToggle(position);
        } else {
            setSelectedItemToggle(position);
        }
	}

	private void setSelectedItemToggle(int position) {
		// -1 comes from the toolbar's selection button. It only resets the title to a count of
		// zero.
		if (position == -1) {
			s_title.setText(String.format(getString(R.string.todo_043), 0));
			return;
		}
		
		groupAdapter.toggleSelection(position);

		int count = groupAdapter.getSelectedCount();
		int totalCount = groupAdapter.getItemCount();

		if (count > 0) {
			s_title.setText(String.format(getString(R.string.todo_043), count));
		} else {
			// Turning off the last selected row leaves selection mode.
			unSelection();
		}
		
		// The select-all icon shows as selected only when every row is selected.
		s_all.setSelected(totalCount == count);
	}

    private void setSelection() {
		selectionToolbar();
		groupAdapter.setSelection(true);
	}
	
	private void selectionToolbar() {
		Utils.fadeInAnimation(s_toolbar, 300L);
	}

	private void unSelection() {
		unSelectionToolbar();
		groupAdapter.unSelectionItemChanged();
	}
	
	private void unSelectionToolbar() {
		Utils.fadeOutAnimation(s_toolbar, 300L);
	}

	private View.OnClickListener dismissTagClickListener = v -> sDialog.dismiss();

	private View.OnClickListener selectTagClickListener = v -> {
		ArrayList<String> tags = sDialog.getSTags();
		// If the dialog has no tags chosen, it just closes and no memo changes.
		if (tags.isEmpty()) {
			sDialog.dismiss();
			return;
		}

		ArrayList<Memo> array = new ArrayList<>();
		SparseBooleanArray selection = groupAdapter.getSelectedIds();

		// Gathers the memos at each position marked true in the adapter's selection. Null items
		// are skipped.
		for (int i = selection.size() - 1; i >= 0; i--) {
			if (selection.valueAt(i)) {
				Memo model = groupAdapter.getItem(selection.keyAt(i));
				if(model != null) array.add(model);
			}
		}

		for (Memo memo : array) {
			ArrayList<String> array1 = addTagString(memo.getTag());
			
			// Removing first and then adding avoids duplicates and puts the chosen tags last, so
			// [a, b] with [b, c] becomes [a, b, c].
			array1.removeAll(tags);
			array1.addAll(tags);
			memo.setTag(getSaveTagString(array1));
			
			Utils.db.updateMemo(memo);
		}
		
		// Tells the adapter the selected rows changed, without querying again.
		groupAdapter.selectedSTagChanged();

		sDialog.dismiss();
		Utils.showToast(this, String.format(Locale.US, getString(R.string.ss_057), array.size()));
		isUpdateView = true;
	};

	private View.OnClickListener dismissClickListener = v -> mCustomDialog.dismiss();

	private View.OnClickListener SelectedDeleteClickListener = v -> {
		// The "note_delete" preference chooses between deleting for good and moving to trash.
		boolean delete = Utils.pref.getBoolean("note_delete", false);
		ArrayList<Memo> array = new ArrayList<>();

		// The count is taken before the rows are removed so the toast can report it.
		int count = groupAdapter.getSelectedCount();
		SparseBooleanArray selection = groupAdapter.getSelectedIds();

		for (int i = selection.size() - 1; i >= 0; i--) {
			if (selection.valueAt(i)) {
				array.add(groupAdapter.getItem(selection.keyAt(i)));
			}
		}

		for (Memo memo : array) {
			// Reminders are cancelled in both modes.
			Utils.cancelReminder(getApplicationContext(), memo);

			if (delete) { 
				// A permanent delete removes the memo's files before its database row. Otherwise
				// the memo is marked as trashed and updated.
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

		if (delete) {
			Utils.showToast(GroupTagActivity.this, String.format(Locale.US, getString(R.string.todo_046), count));
		} else {
			Utils.showToast(GroupTagActivity.this, String.format(Locale.US, getString(R.string.memo_080), count));
		}
		isUpdateView = true;
	};

	public void selectedItemClick(View v) {
		// Ignores the click when Utils.clickInterval() returns false.
		if(!Utils.clickInterval()) return;

		switch (v.getId()) {
			case R.id.selection_01:
				int count = groupAdapter.getSelectedCount();
				// When every row is already selected, this button leaves selection mode instead of
				// selecting all.
				if (groupAdapter.getItemCount() == count) {
					v.setSelected(false);
					unSelection();
				} else {
					v.setSelected(true);
					groupAdapter.allSelection(true);

					int selectedCount = groupAdapter.getSelectedCount();
					s_title.setText(String.format(getString(R.string.todo_043), selectedCount));
				}
				break;

			case R.id.selection_02:
				int selectedCount = groupAdapter.getSelectedCount();
				if (selectedCount > 0) {
					sDialog = new STagDialog(GroupTagActivity.this, dismissTagClickListener, selectTagClickListener);
					// Selection mode ends however the dialog closes, whether confirmed or
					// cancelled.
					sDialog.setOnDismissListener(dialog -> unSelection());
					sDialog.show();
				}
				break;

			case R.id.selection_03:
				int selectedCount1 = groupAdapter.getSelectedCount();
				if (selectedCount1 > 0) {
					boolean delete = Utils.pref.getBoolean("note_delete", false);
					if (delete) {
						// The dialog text and confirm label depend on the same preference that
						// SelectedDeleteClickListener reads when it runs.
						mCustomDialog = new CustomDialog(GroupTagActivity.this, getString(R.string.memo_021), getString(R.string.memo_029), getString(R.string.dialog_05), getString(R.string.dialog_01), SelectedDeleteClickListener, dismissClickListener);
					} else { //Memo to Trash
						mCustomDialog = new CustomDialog(GroupTagActivity.this, getString(R.string.memo_018), String.format(Locale.US, getString(R.string.memo_079), selectedCount1), getString(R.string.memo_025), getString(R.string.dialog_01), SelectedDeleteClickListener, dismissClickListener);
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

	/**
	 * The reverse of addTagString: [a, b] becomes "―a―b―", with a separator around every name. An
	 * empty list gives "".
	 */
	private String getSaveTagString(ArrayList<String> tags) {
		if (tags.isEmpty()) {
			return "";
		}

		StringBuilder tagBuilder = new StringBuilder();
		for (String tag : tags) {
			tagBuilder.append("\u2015").append(tag);
		}
		tagBuilder.append("\u2015");

		return tagBuilder.toString();
	}

	private void NewMemoIntent() {
		Intent i = new Intent(this, TagNAddActivity.class);
		i.putExtra("memo_mode", 0);
		Utils.callActivityForResult(this, i, 100, R.anim.n_fade_in);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 100: // memo
				// A memo result needs both RESULT_OK and a non-null data intent before the list is
				// queried again.
				if(resultCode == Activity.RESULT_OK && data != null) {
					UpdateGroupTag();
					isUpdateView = true;
				}
				break;

			case 103: // add tag
				if(resultCode == Activity.RESULT_OK) {
					// A new tag changes the strip as well as the list, so both are rebuilt.
					UpdateTagList();
					isUpdateView = true;
				}
				break;
		}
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
		// Back first leaves selection mode. Only a second back closes the screen.
		if (groupAdapter.isSelection()) {
			unSelection();
		} else {
			if (isUpdateView) {
				Intent intent = getIntent();
				intent.putExtra("isUpdateView", isUpdateView);
				// The result is set only after a change. Otherwise the screen finishes without
				// setting one.
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	}

}
