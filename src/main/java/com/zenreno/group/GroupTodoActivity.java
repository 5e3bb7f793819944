package com.zenreno.group;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.SwitchButton;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.lib.flycotablayout.CommonTabLayout;
import com.zenreno.lib.flycotablayout.listener.CustomTabEntity;
import com.zenreno.lib.flycotablayout.listener.OnTabSelectListener;
import com.zenreno.lib.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;

public class GroupTodoActivity extends BaseActivity {

    private ArrayList<Memo> groupArray = new ArrayList<>();
    private PinnedHeaderGroupView groupList;
    private ErrorView groupEmpty;
    private GroupTodoAdapter groupAdapter;

    CommonTabLayout tabLayout;
    private SwitchButton t_switch;

    private ZzHorizontalProgressBar progressBar;
    private TextView percent, value;
    private boolean isUpdateView;

    public class TabEntity implements CustomTabEntity {
        public String title;
        public int selectedIcon;
        public int unSelectedIcon;

        /**
         * Both icon ids are passed as 0 for every tab, so tabs show titles only.
         */
        public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
            this.title = title;
            this.selectedIcon = selectedIcon;
            this.unSelectedIcon = unSelectedIcon;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            return selectedIcon;
        }

        @Override
        public int getTabUnselectedIcon() {
            return unSelectedIcon;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_todo_activity);
        // Views must be looked up before initUI reads them, so this order matters.
        findViews();
        initToolbar();
        initUI();
        backPressedCallback();

    }

    private void findViews() {
        groupList = findViewById(R.id.groupList);
        groupEmpty = findViewById(R.id.group_empty);
        t_switch = findViewById(R.id.switchButton);
        progressBar = findViewById(R.id.todo_progressbar);
        percent = findViewById(R.id.todo_percent);
        value = findViewById(R.id.todo_value);
    }

    private void initToolbar() {
        findViewById(R.id.group_icon).setOnClickListener(v -> backAction());
    }

    private void initUI() {
        int tabNo = Utils.pref.getInt("todo_tabNo", 0);
        boolean checked = Utils.pref.getBoolean("todo_checked", false);

        groupList.setHasFixedSize(true);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupArray = setGroupArray(tabNo, checked);
        // The adapter takes the saved switch state, which is applied to the switch below.
        groupAdapter = new GroupTodoAdapter(this, groupArray, checked);
        groupList.setPinnedHeaderInterface(groupAdapter);
        groupList.setAdapter(groupAdapter);
        emptyGroup();

        // The state is restored before the listener is attached, so restoring it does not save or
        // reload. The listener reads tabLayout, which is assigned below, before any user toggle
        // can fire.
        t_switch.setChecked(checked);
        t_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.savePrefs("todo_checked", isChecked);
            UpdateGroupTodo(tabLayout.getCurrentTab(), isChecked);
        });

        tabLayout = findViewById(R.id.todo_tab);
        String[] mTitles = {
                getString(R.string.time_23),
                getString(R.string.time_24),
                getString(R.string.time_25),
                getString(R.string.ss_004)};

        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle, 0, 0));
        }

        tabLayout.setTabData(mTabEntities);
        // The current tab is set before the select listener exists, so restoring it does not
        // rewrite the preference.
        tabLayout.setCurrentTab(tabNo);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Utils.savePrefs("todo_tabNo", position);
                UpdateGroupTodo(position, t_switch.isChecked());
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        //progressbar
        setDashboard(groupArray);

        findViewById(R.id.todo_floating).setOnClickListener(v -> NewMemoIntent());
    }

    private void emptyGroup() {
        boolean isEmpty = groupArray.isEmpty();
        groupEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        groupList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private ArrayList<Memo> setGroupArray(int tabNo, boolean checked) {
        if (checked) {
            return Utils.db.getAllUnCheckedTodo(tabNo);
        } else {
            return Utils.db.getAllMemoTodo(tabNo, 0);
        }
    }

    public void UpdateGroupTodo(int tabPosition, boolean checked) {
        groupArray = setGroupArray(tabPosition, checked);
        // The adapter receives the switch state along with the new list so both stay in step.
        groupAdapter.swapData(groupArray, checked);  //filter
        Utils.playLayoutAnimation(this, groupList);
        emptyGroup();
        setDashboard(groupArray);
    }

    public void GroupTodoItemClick(ArrayList<Memo> mMemoArray, int position) { //클릭시
        // The list reaches the editor through a static field in Utils, not through the intent;
        // only the position travels as an extra.
        Utils.mMemoArray = mMemoArray;
        Intent intent = new Intent(GroupTodoActivity.this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", position);
        // Request code 100 matches the check in onActivityResult.
        Utils.callActivityForResult(GroupTodoActivity.this, intent, 100, R.anim.n_fade_in);
    }

    private void NewMemoIntent() { //+ 클릭시
        Intent intent = new Intent(GroupTodoActivity.this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 0);
        Utils.callActivityForResult(GroupTodoActivity.this, intent, 100, R.anim.n_fade_in);
    }

    private void setDashboard(ArrayList<Memo> groupArray) {

        int[] list = checkListProgress(groupArray);
        int checked = list[0];
        // Progress is checked over all checklist items, truncated to an integer. With 3 checked
        // and 5 unchecked, the sum is 8, 37.5 becomes 37, and the screen shows "37%" and "3/8". A
        // sum of 0 shows 0%.
        int sum = list[1] + checked;
        int progress = 0;
        if (sum != 0) {
            progress = (int) ((double) checked / (double) sum * 100);
        }
        // The "progress" property is animated to the new value over 250 ms at a constant rate.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(250);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        percent.setText(progress + "%");
        value.setText(checked + "/" + sum);
    }

    public int[] checkListProgress(ArrayList<Memo> mMemos) {
        int[] progressBox = new int[2];

        int checkCount = 0;
        int unCheckCount = 0;
        for (Memo memo : mMemos) {
            //checked 카운팅
            String html = memo.getHtml();
            // Each memo's html is split on a fixed separator sequence. Only pieces that begin with
            // the checklist marker are counted, and every occurrence of the checked and unchecked
            // markers in such a piece counts as one item.
            String[] htmlArray = html.split("\u3014\u2235\u3015");

            for (String s : htmlArray) {
                if (s.startsWith("\u3014che\u3015")) {
                    int checkFrom = -1;
                    while ((checkFrom = s.indexOf("\u3014v\u3015 ", checkFrom + 1)) >= 0) {
                        checkCount++;
                    }

                    int unCheckFrom = -1;
                    while ((unCheckFrom = s.indexOf("\u3014 \u3015 ", unCheckFrom + 1)) >= 0) {
                        unCheckCount++;
                    }
                }
            }

        }
        progressBox[0] = checkCount;
        progressBox[1] = unCheckCount;
        // Index 0 holds the checked count and index 1 the unchecked count.
        return progressBox;
    }

    private SpannableString progressSpannableText(int progress) {
        String doneText = getString(R.string.todo_033);
        String text = progress + "% " + doneText;
        SpannableString contentText = new SpannableString(text);
        int doneSize = text.indexOf(doneText);
        // The text after the percentage is drawn at 60% size.
        contentText.setSpan(new RelativeSizeSpan(0.6f), doneSize, contentText.length(), 0);
        return contentText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only for this screen's requests that came back with RESULT_OK and data;
        // the flag set here is later reported by backAction.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                UpdateGroupTodo(tabLayout.getCurrentTab(), t_switch.isChecked());
                isUpdateView = true;
            }
        }
        // The lock flag is cleared after every result, whatever the request or outcome.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(GroupTodoActivity.this);
    }

    private void backPressedCallback() {
        // The callback is created enabled, so the system back gesture always goes through
        // backAction and the result can be set.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //뒤로가기 버튼
                backAction();
            }
        });
    }

    private void backAction() {
        // When nothing was edited, no result is set, and the caller receives RESULT_CANCELED.
        if (isUpdateView) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
