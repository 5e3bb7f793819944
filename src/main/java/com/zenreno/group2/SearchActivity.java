/*
 * Shows a searchable list of memos. On open it loads the memos returned by getAllMemoLimit(0), and
 * each text change in the search field reruns the query: fetchMemoByContents on the trimmed text,
 * or getAllMemoLimit(0) again when that text is blank. Results go to SearchAdapter through
 * swapData, and emptySearch then switches between the list and the empty view. Tapping a row
 * shares the adapter's list through Utils.mMemoArray and opens TagNAddActivity with request code
 * 100. An OK result reloads the list and sets isUpdateView, so closing by back press or the close
 * icon then reports RESULT_OK to the caller.
 */
package com.zenreno.group2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    private EditText s_input;
    private SearchAdapter searchAdapter;
    private RecyclerView searchList;
    /**
     * Current result set, replaced by each query and handed to the adapter by reference, so both
     * point at the same list after every swapData.
     */
    private ArrayList<Memo> searchArray = new ArrayList<>();
    private ErrorView searchEmpty;

    /**
     * Set only when an edited memo comes back with RESULT_OK and never cleared; backAction uses it
     * to tell the caller the list changed.
     */
    private boolean isUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list);

        // findViews must run before initToolbar and initUI, because the cancel handler and initUI
        // use searchList and searchEmpty.
        findViews();
        initToolbar();
        initUI();

        backPressedCallback();
    }

    private void findViews() {
        searchList = findViewById(R.id.searchList);
        searchEmpty = findViewById(R.id.search_empty);
    }

    private void initToolbar() {
        s_input = findViewById(R.id.search_input);
        ImageView s_close = findViewById(R.id.search_close);
        ImageView s_cancel = findViewById(R.id.search_cancel);

        s_input.addTextChangedListener(new AutoTextChangedListener(this));
        s_input.requestFocus();

        s_close.setOnClickListener(v -> backAction());
        // Clearing the field fires the text watcher, which reloads the full list; the animation
        // replays only when there was text to clear.
        s_cancel.setOnClickListener(v -> {
            String s = s_input.getText().toString().trim();
            if(!TextUtils.isEmpty(s)) {
                s_input.setText("");
                Utils.playLayoutAnimation(this, searchList, 1);
            }
        });
    }

    private void initUI() {
        searchList.setHasFixedSize(true);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        // The same call is the blank-query fallback, so the first list matches what an empty
        // search shows.
        searchArray = Utils.db.getAllMemoLimit(0);
        searchAdapter = new SearchAdapter(this, Glide.with(this), searchArray);
        searchList.setAdapter(searchAdapter);
        Utils.playLayoutAnimation(this, searchList, 1);

        emptySearch();
    }

    private void emptySearch() {
        boolean b = searchArray.isEmpty();
        searchEmpty.setVisibility(b ? View.VISIBLE : View.GONE);
        searchList.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Reruns the current query but does not call setInput, so the highlight string from the last
     * text change stays in effect.
     */
    public void UpdateMemoListBySearch() {
        String s = s_input.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            searchArray = Utils.db.getAllMemoLimit(0);
        } else {
            searchArray = Utils.db.fetchMemoByContents(s);
        }
        searchAdapter.swapData(searchArray);

        emptySearch();
    }

    /**
     * The result list travels through the shared Utils.mMemoArray rather than the intent, and the
     * editor is told the position within it, memo_mode 1 and the current highlight string.
     */
    public void SearchListItemClick(ArrayList<Memo> mMemoArray, int pos) {
        Utils.mMemoArray = mMemoArray;
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", pos);
        intent.putExtra("input", searchAdapter.getInput());
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100: {
                // Only a successful return that carries data refreshes the results; other request
                // codes skip the switch.
                if (resultCode == RESULT_OK && data != null) {
                    UpdateMemoListBySearch();
                    isUpdateView = true;
                }
                break;
            }
        }
        // Reset after every returning activity, whatever the request code or result.
        Utils.lockState2 = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /**
     * Does its work in onTextChanged and leaves the other two callbacks empty; it reads s_input
     * instead of the passed CharSequence, and both hold the current text.
     */
    public class AutoTextChangedListener implements TextWatcher {
        Context c;

        public AutoTextChangedListener(Context c) {
            this.c = c;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String s1 = s_input.getText().toString().trim();
                if (TextUtils.isEmpty(s1)) {
                    searchArray = Utils.db.getAllMemoLimit(0);
                } else {
                    searchArray = Utils.db.fetchMemoByContents(s1);
                }
                // The highlight string is set before swapData, so the rebind that
                // notifyDataSetChanged starts already uses it.
                searchAdapter.setInput(s1);
                searchAdapter.swapData(searchArray);
                emptySearch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void backPressedCallback() {
        // Back press goes through the same backAction as the close icon, so the result is reported
        // either way.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * Returns the launching intent with RESULT_OK only after a successful edit; otherwise it
     * finishes without setting a result.
     */
    private void backAction() {
        if(isUpdateView){
            setResult(RESULT_OK, getIntent());
        }
        finish();
    }
}
