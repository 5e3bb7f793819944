/*
 * Lists font files found under PathUtils.DIRECTORY_FONT, each previewed in its own typeface, with
 * a "Default" entry pinned to the top, and lets the user pick or delete one. sFontStr holds the
 * current pick and oldFontStr the one passed in. Row taps change sFontStr and refresh rows with a
 * "selection" payload, and a caller reads getFontStr and isOK to see the outcome. New names enter
 * through safAddFont, while the add button hands control to SettingsActivity.selectSafFile.
 * Deleting removes the picked file after confirmation and resets the pick to the initial font.
 */
package com.zenreno.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.nav.SettingsActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SettingsUserFontDialog extends Dialog {

    private Activity activity;
    /**
     * Current pick: "Default" or a path relative to DIRECTORY_FONT, the same string shown in the
     * list and used to load or delete the file.
     */
    private String sFontStr;
    private String oldFontStr; // 초기 설정한 글꼴
    CustomDialog customDialog;
    /**
     * Shared by reference with FontAdapter, so edits here show after a notify call; index 0 is
     * "Default" whenever the list is non-empty.
     */
    private ArrayList<String> fontArray = new ArrayList<>();
    private FontAdapter fontAdapter;
    RecyclerView fontList;
    ErrorView fontEmpty;
    boolean isOK;

    View button;

    public SettingsUserFontDialog(@NonNull Activity activity, String sFont) {
        super(activity, R.style.BottomPager);
        this.activity = activity;
        this.sFontStr = sFont;
        this.oldFontStr = sFont;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_user_font);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        initToolbar();
        initUI();
    }

    private void initToolbar() {
        ImageView toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        ImageView toolbar_add = (ImageView) findViewById(R.id.toolbar_add);
        ImageView toolbar_delete = (ImageView) findViewById(R.id.toolbar_delete);

        toolbar_close.setOnClickListener(v -> dismiss());
        // The hosting activity must be a SettingsActivity, or this cast throws ClassCastException
        // on tap.
        toolbar_add.setOnClickListener(v -> ((SettingsActivity) activity).selectSafFile());
        toolbar_delete.setOnClickListener(v -> deleteFont());
    }

    private void initUI() {
        fontList = (RecyclerView) findViewById(R.id.font_list);
        fontEmpty = (ErrorView) findViewById(R.id.font_empty);

        // Without permission the list is never filled and emptyFont is not called, so both views
        // keep the visibility set in the layout.
        if (PermissionUtils.checkWritePermission(activity, Utils.REQUEST_WRITE_EXTERNAL_STORAGE)) {
            File tmp_directory = new File(PathUtils.DIRECTORY_FONT);
            if (!tmp_directory.exists()) tmp_directory.mkdirs();

            populateFileList(tmp_directory);

            if (!fontArray.isEmpty()) {
                // Sorted before "Default" is inserted, so "Default" stays at index 0, which
                // onBindViewHolder treats as the default row.
                sortFontArray(fontArray);
                fontArray.add(0, "Default");
                fontAdapter = new FontAdapter(fontArray);
                fontList.setHasFixedSize(true);
                fontList.setLayoutManager(new LinearLayoutManager(activity));
                fontList.setAdapter(fontAdapter);
            }

            // With no font files, fontArray is still empty here, so the error view shows and
            // fontAdapter stays null until safAddFont creates it.
            emptyFont();
        }
    }

    private void emptyFont() {
        boolean isEmpty = fontArray.isEmpty();

        fontEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        fontList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private SpannableString getFontSpannable() {
        String bottomText = activity.getString(R.string.diary_41);
        SpannableString fontbottomText = new SpannableString(bottomText);
        fontbottomText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.e_blue)), 0, fontbottomText.length(), 0);

        return fontbottomText;
    }

    /**
     * Recurses into subfolders and keeps each name relative to DIRECTORY_FONT, since rows later
     * load DIRECTORY_FONT + name.
     */
    private void populateFileList(File root) {
        File[] files = root.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    populateFileList(file);
                } else {
                    fileList2Array(file);
                }
            }
        }
    }

    private void fileList2Array(File file) {
        if (file == null) return;
        // The separator is appended so the stripped name has no leading slash and a sibling folder
        // such as Fonts2 does not match a Fonts root. Example: root /d/Fonts/ and file
        // /d/Fonts/sub/a.ttf give sub/a.ttf; paths outside the root fall back to the bare file
        // name.
        String root = new File(PathUtils.DIRECTORY_FONT).getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        String str = path.startsWith(root) ? path.substring(root.length()) : file.getName();

        try {
            // Only .ttf and .otf, compared ignoring case, are kept; a
            // StringIndexOutOfBoundsException from the extension lookup drops the file silently.
            if (PathUtils.getExtension(str).equalsIgnoreCase(".ttf") || PathUtils.getExtension(str).equalsIgnoreCase(".otf"))
                fontArray.add(str);
        } catch (StringIndexOutOfBoundsException ignore) {
        }
    }

    private void sortFontArray(ArrayList<String> array) {
        // Case-insensitive, so "b.ttf" sorts before "C.otf".
        Collections.sort(array, (arg0, arg1) -> arg0.compareToIgnoreCase(arg1));
    }

    /**
     * Merges names supplied from outside. When the list already has entries, names not yet present
     * (exact, case-sensitive match) are appended and everything is re-sorted. When it is empty,
     * "Default" and the given names are added in the given order and a new adapter is attached.
     */
    public void safAddFont(ArrayList<String> array) {
        if (!fontArray.isEmpty()) {
            for (String add : array) {
                if (!fontArray.contains(add)) {
                    fontArray.add(add);
                }
            }
            sortFontArray(fontArray);

            // Sorting moves "Default" among the file names, so it is pulled back to the front:
            // ["Default","b.ttf"] plus "A.ttf" sorts to ["A.ttf","b.ttf","Default"], then becomes
            // ["Default","A.ttf","b.ttf"].
            int index = fontArray.indexOf("Default");
            if (index != -1) {
                fontArray.remove(index);
                fontArray.add(0, "Default");
            }
            if (fontAdapter != null) this.fontAdapter.notifyDataSetChanged();
        } else {
            this.fontArray.add(0, "Default");
            this.fontArray.addAll(array);
            this.fontAdapter = new FontAdapter(fontArray);
            this.fontList.setHasFixedSize(true);
            this.fontList.setLayoutManager(new LinearLayoutManager(activity));
            this.fontList.setAdapter(fontAdapter);

            emptyFont();
        }
    }

    /**
     * There are three cases. A "Default" pick does nothing. A pick equal to the initial font gets
     * a three-string dialog with no listeners. Any other pick gets a confirmation dialog naming
     * the file, wired to deleteClickListener and dismissClickListener.
     */
    public void deleteFont() {
        if (sFontStr.equalsIgnoreCase("Default")) {
            return;
        } else if (sFontStr.equalsIgnoreCase(oldFontStr)) {
            customDialog = new CustomDialog(activity, activity.getString(R.string.deco_049), activity.getString(R.string.deco_053), activity.getString(R.string.dialog_03));
        } else {
            customDialog = new CustomDialog(activity, activity.getString(R.string.deco_051), String.format(Locale.US, activity.getString(R.string.deco_052), sFontStr), activity.getString(R.string.dialog_03), activity.getString(R.string.dialog_01), deleteClickListener, dismissClickListener);
        }
        customDialog.show();
    }

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customDialog.dismiss();
        }
    };

    /**
     * Deletes the file by the same relative name used to load it, drops its row, resets the pick
     * to oldFontStr so isOK returns false, and refreshes check marks with the "selection" payload.
     * With a null adapter the file is still deleted but the list is untouched.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PathUtils.DeleteFile(PathUtils.DIRECTORY_FONT + sFontStr);
            if (fontAdapter != null) {
                fontAdapter.removeItem(sFontStr);
                sFontStr = oldFontStr;
                fontAdapter.notifyItemRangeChanged(0, fontAdapter.getItemCount(), "selection");
            }
            customDialog.dismiss();
        }
    };

    public String getFontStr() {
        return sFontStr;
    }

    /**
     * True only when the pick differs from the initial font, compared case-sensitively.
     */
    public boolean isOK() {
        return !sFontStr.equals(oldFontStr);
    }

    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemViewHolder> {
        private ArrayList<String> items = new ArrayList<>();

        public FontAdapter(ArrayList<String> array) {
            this.items = array;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so the row keeps its XML layout params;
            // the holiday row layout is reused.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_holiday_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            String file = items.get(position);

            // Row 0 is always the "Default" entry, shown with a localized label and the system
            // default typeface.
            if (position == 0) {
                holder.fontName.setText(activity.getString(R.string.diary_42));
                holder.fontName.setTypeface(Typeface.DEFAULT);
            } else {
                holder.fontName.setText(file);
                Typeface typeface = null;
                try {
                    // Each full bind reads the font file from disk; a file Typeface cannot load
                    // falls back to Utils.appTypeface.
                    typeface = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + file);
                } catch (Exception e) {
                    typeface = Utils.appTypeface;
                }
                holder.fontName.setTypeface(typeface);
            }

            // Matched ignoring case, so "Default" checks row 0 and any other pick checks its file
            // row.
            if (file.equalsIgnoreCase(sFontStr)) {
                holder.itemView.setSelected(true);
                holder.fontCheck.setChecked(true);
            } else {
                holder.itemView.setSelected(false);
                holder.fontCheck.setChecked(false);
            }
        }

        /**
         * A "selection" payload only refreshes the checked state and skips the file read in the
         * full bind; no payload means a full bind.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object o : payloads) {
                    if (o instanceof String) {
                        if (TextUtils.equals(((String) o), "selection")) {
                            boolean isSelected = items.get(position).equalsIgnoreCase(sFontStr);
                            holder.itemView.setSelected(isSelected);
                            holder.fontCheck.setChecked(isSelected);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The item must be present: indexOf gives -1 otherwise, and remove(-1) throws.
         */
        public void removeItem(String item) {
            int i = items.indexOf(item);
            items.remove(i);
            notifyItemRemoved(i);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView fontName;
            CheckBox fontCheck;

            private ItemViewHolder(View itemView) {
                super(itemView);
                fontName = itemView.findViewById(R.id.holidays_country);
                fontCheck = itemView.findViewById(R.id.holidays_check);
                itemView.setOnClickListener(v -> {
                    int pos = getAbsoluteAdapterPosition();
                    // NO_POSITION occurs while the list is being updated; such a tap is ignored.
                    if (pos == RecyclerView.NO_POSITION) return;
                    String str = items.get(pos);
                    if (str.equalsIgnoreCase(sFontStr)) {
                        return;
                    }
                    sFontStr = str;
                    // Every row is refreshed so the old pick unchecks and the new one checks.
                    notifyItemRangeChanged(0, getItemCount(), "selection");
                });
            }
        }
    }
}
