/*
 * Lets the user add, rename, recolor, set an image on, delete and alphabetically reorder tags
 * stored in Utils.db, which are shown as chips in a TagContainerLayout. Clicking a chip selects it
 * for editing and fills the name field, color swatch and image with its values. Saving then
 * updates that tag, or creates a new one when nothing is selected. The fields sColor, sImage,
 * curTagView and prevTagView hold the editing state shared by the click handlers, saving, deleting
 * and image picking, and defaultTagMode resets it after each action. Create, update and sort
 * rebuild the chips from the database, while delete removes the chip directly; each sets
 * isUpdateTag, which makes backAction return RESULT_OK.
 */
package com.zenreno.tag;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.lib.RoundTextView;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.lib.tagview.TagView;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagAddActivity extends BaseActivity {

    private TagContainerLayout tagContainer;
    private CircleImageView tagImageView;
    private RoundTextView tagColorView;
    private EditText tag_name;
    private ImageView tag_save;
    private ImageView tag_delete;

    /**
     * Chip currently selected for editing; null means the next save creates a new tag instead of
     * updating one.
     */
    private TagView curTagView;
    /**
     * Chip selected on the previous click, used to restore its normal colors when another chip is
     * picked and to detect a second click on the same chip.
     */
    private TagView prevTagView;
    /**
     * Chosen color as six hex digits RRGGBB without '#'. Every parse prefixes '#' or an alpha
     * byte, so a value in any other form makes Color.parseColor throw.
     */
    private String sColor = "F54D40";
    /**
     * File name of the chosen image relative to PathUtils.DIRECTORY_IMAGE; empty means no image.
     */
    private String sImage = "";
    /**
     * Image files copied from the gallery since the last save, which are candidates for deletion
     * in deleteUnUsedImages.
     */
    private ArrayList<String> insertImages = new ArrayList<>();

    /**
     * Shared by the delete and sort confirmation dialogs; their listeners dismiss whichever dialog
     * was created last.
     */
    private CustomDialog mCustomDialog;
    /**
     * Set after any create, update, delete or sort so that backAction reports a change to the
     * caller.
     */
    private boolean isUpdateTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_add_activity);

        // Views must be looked up before initUI attaches listeners and initTagList fills the
        // container.
        findViews();

        initUI();

        initTagList();

        backPressedCallback();
    }

    private void findViews() {
        tagContainer = findViewById(R.id.tagContainerLayout);
        tagImageView = findViewById(R.id.tagImageView);
        tagColorView = findViewById(R.id.tagColorView);
        tag_name = findViewById(R.id.tag_name);
        tag_save = findViewById(R.id.tag_action_save);
        tag_delete = findViewById(R.id.tag_action_delete);
    }

    private void initUI() {
        // UI 초기화
        initTagContainer();
        initTagColorView();
        initTagImageView();

        tag_name.requestFocus();

        // The keyboard's Done action saves just like the save button; any other action returns
        // false and falls through to default handling.
        tag_name.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    saveTag();
                    return true;
            }
            return false;
        });
    }

    private void initTagContainer() {
        // 태그 뷰 클릭 이벤트
        tagContainer.setOnTagClickListener((position, text, color, image) -> {
            // 현재 클릭한 태그 뷰 설정
            curTagView = tagContainer.getTagView(position);

            // 이전 클릭한 태그 뷰가 재선택된 경우 - TAG 리셋
            if (prevTagView != null && prevTagView == curTagView) {
                // A second click on the selected chip redraws it in its normal three colors and
                // drops the selection. For F54D40 these are #26F54D40, #D9F54D40 and #F54D40, that
                // is alpha 0x26, alpha 0xD9 and opaque.
                String baColor = prevTagView.getTagColor();
                curTagView.setTagColorInvalidate(Color.parseColor("#26" + baColor),
                        Color.parseColor("#D9" + baColor), Color.parseColor("#" + baColor));
                defaultTagMode();
                return;
            }

            // 선택된 태그 컬러 설정
            curTagView.setTagColorInvalidate(Color.parseColor("#" + color),
                    Color.parseColor("#" + color), Color.parseColor("#" +
                            (Utils.isDarkTheme(this) ? "000000" : "FFFFFF")));

            // 이전 클릭 태그 뷰가 있다면 TAG 리셋
            if (prevTagView != null) {
                // Switching chips restores the old chip's normal colors. Only the first selection
                // calls editTagMode, because later selections are already in edit mode.
                String bfColor = prevTagView.getTagColor();
                prevTagView.setTagColorInvalidate(Color.parseColor("#26" + bfColor),
                        Color.parseColor("#D9" + bfColor), Color.parseColor("#" + bfColor));
            } else
                editTagMode();

            // Remembering this chip lets the next click tell a reselect from a switch.
            prevTagView = curTagView;

            // 태그 뷰 클릭 후 에디트 모드 설정
            tag_name.setText(text);
            // Puts the caret after the loaded name.
            tag_name.setSelection(tag_name.length());

            // 태그 컬러 설정
            tagColorView.setTagColor(color);
            sColor = color;

            // 태그 이미지 설정
            sImage = image;
            // An empty image name shows the add icon instead of loading a file.
            if (!TextUtils.isEmpty(image))
                loadBitmap(image);
            else
                tagImageView.setImageResource(R.drawable.ic_add_primary);
        });
    }

    /**
     * 기본 태그 모드 (Default) - 태그뷰를 클릭 전의 상태
     */
    private void defaultTagMode() {
        // Clearing both selections makes the next save create a tag. sColor and the swatch are
        // left unchanged, so a new tag takes the last shown color.
        curTagView = null;
        prevTagView = null;
        tag_name.setText("");

        // 이미지 초기화
        sImage = "";
        tagImageView.setImageResource(R.drawable.ic_add_primary);

        tag_save.setImageResource(R.drawable.ic_action_add);
        tag_delete.setVisibility(View.GONE);
    }

    /**
     * 편집 태그 모드 (Edit) - 태그뷰를 클릭한 후의 상태
     */
    private void editTagMode() {
        tag_save.setImageResource(R.drawable.ic_action_save_a);
        tag_delete.setVisibility(View.VISIBLE);
    }

    private void initTagColorView() {
        setTagColorView("F54D40");

        // 태그 컬러 뷰 클릭 이벤트
        tagColorView.setOnClickListener(v -> {
            Utils.playAnimateButton(v);
            // The dialog opens on the current color. On dismiss, setDialogTagColor applies the
            // selection, and an empty selection leaves sColor as it was.
            TagColorDialog colorDialog = new TagColorDialog(this, sColor);
            colorDialog.setOnDismissListener(dialog -> setDialogTagColor(colorDialog.selectedTagColor()));
            colorDialog.show();
        });
    }

    private void setDialogTagColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            setTagColorView(color);
        }
    }

    /**
     * Keeps the swatch and sColor in step.
     */
    public void setTagColorView(String color) {
        tagColorView.setTagColor(color);
        sColor = color;
    }

    private void initTagImageView() {
        // 태그 이미지
        tagImageView.setOnClickListener((v) -> {
            Utils.playAnimateButton(v);
            // REQUEST_READ_MEDIA_IMAGES must match the request code checked in
            // onRequestPermissionsResult, so the gallery opens once permission is granted.
            if (PermissionUtils.checkImagePermission(this, Utils.REQUEST_READ_MEDIA_IMAGES))
                Utils.openGallery(this, 1);
        });
    }

    /**
     * Builds three parallel lists from the stored tags, with one entry per tag at the same index,
     * and hands them to the container. Each color entry holds the low-alpha, high-alpha and opaque
     * variants of the stored RRGGBB value.
     */
    private void initTagList() {
        // 태그 리스트 초기화
        ArrayList<Tag> tagList = Utils.db.getAllTagPos();

        List<String> texts = new ArrayList<>();
        List<int[]> colors = new ArrayList<>();
        List<String> images = new ArrayList<>();

        for (Tag tag : tagList) {
            texts.add(tag.getName());
            String color = tag.getColor();
            colors.add(new int[]{Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color)});
            images.add(tag.getImage());
        }
        // 태그 설정
        tagContainer.setTags(texts, colors, images);
    }

    /**
     * 태그 저장
     */
    private void saveTag() {
        // All whitespace is removed for validation and the duplicate check. For example, " my tag
        // " becomes "mytag", which collides with a stored "my tag" or "mytag". The tag itself is
        // stored with only its outer spaces trimmed.
        String tagName = tag_name.getText().toString().trim().replaceAll("\\p{Space}", "");
        if (tagName.isEmpty()) {
            // 태그 이름을 입력하지 않았을 때
            Utils.showToast(this, getString(R.string.memo_053));
            return;
        }

        // A selected chip means edit. After UpdateTagAction, whether it saved or stopped on a
        // duplicate, the chip is redrawn in its normal colors and the selection is cleared.
        if (curTagView != null) {
            UpdateTagAction();  // 태그 수정
            curTagView.setTagColorInvalidate(Color.parseColor("#26" + curTagView.getTagColor()),
                    Color.parseColor("#D9" + curTagView.getTagColor()),
                    Color.parseColor("#" + curTagView.getTagColor()));
            defaultTagMode();
        } else {
            // TAG 중복을 검사한다
            ArrayList<Tag> tagList = Utils.db.getAllTagPos();
            for (Tag tag : tagList) {
                if (tag.getName().replaceAll("\\p{Space}", "").equals(tagName)) {
                    Utils.showToast(this, getString(R.string.memo_050));
                    return;
                }
            }
            // Unused picked images are deleted before the new tag records sImage.
            deleteUnUsedImages();
            CreateTagAction();  // 태그 저장
            defaultTagMode();
        }
    }

    /**
     * When no images were picked since the last save, nothing is deleted, so an edited tag keeps
     * its old file. Otherwise the edited tag's old image joins the candidates, the kept image is
     * taken out, and the rest are deleted. List.remove drops only the first occurrence of the kept
     * image. For example, editing a tag with old.jpg after picking a.jpg and then b.jpg leaves
     * sImage as b.jpg, so a.jpg and old.jpg are deleted.
     */
    private void deleteUnUsedImages() {
        if (insertImages.isEmpty())
            return;

        if (curTagView != null)
            insertImages.add(curTagView.getImageName());

        insertImages.remove(sImage);

        for (String image : insertImages)
            PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + image);
        insertImages.clear();
    }

    /**
     * 태그 수정/ 삭제/ 정렬
     *
     * @param v View
     */
    public void tagAddClick(View v) {
        // Returns before any action when Utils.clickInterval() is false.
        if (!Utils.clickInterval())
            return;

        Utils.playAnimateButton(v);
        String title;
        String message;

        switch (v.getId()) {
            case R.id.tag_action_save:
                // 태그 수정 & 태그 등록
                saveTag();
                break;

            case R.id.tag_action_delete:
                // 태그 삭제
                if (curTagView != null) {
                    title = getString(R.string.memo_052);
                    // The dialog receives deleteTagClickListener and dismissClickListener for its
                    // two buttons.
                    message = String.format(getString(R.string.memo_051), curTagView.getText());

                    mCustomDialog = new CustomDialog(this, title, message,
                            getString(R.string.dialog_05), getString(R.string.dialog_01),
                            deleteTagClickListener, dismissClickListener);
                    mCustomDialog.show();
                }
                break;

            case R.id.tag_action_floating:
                // 태그 Default
                if (curTagView != null) {
                    // With a chip selected, this button only clears the selection. After any click
                    // that leaves a chip selected, prevTagView equals curTagView, so the inner
                    // check holds. With nothing selected, the button leaves the screen.
                    if (prevTagView != null && prevTagView == curTagView) {
                        String baColor = prevTagView.getTagColor();
                        curTagView.setTagColorInvalidate(Color.parseColor("#26" + baColor),
                                Color.parseColor("#D9" + baColor), Color.parseColor("#" + baColor));
                        defaultTagMode();
                    }
                } else
                    backAction();
                break;

            case R.id.tag_action_order:
                // 태그 정렬
                int tagCount = tagContainer.getTags().size();
                // With fewer than two chips there is nothing to reorder, so no dialog is shown.
                if (tagCount < 2)
                    return;

                title = getString(R.string.memo_133);
                message = getString(R.string.memo_134);

                mCustomDialog = new CustomDialog(this, title, message,
                        getString(R.string.dialog_01), getString(R.string.dialog_03),
                        dismissClickListener, sortTagClickListener);

                mCustomDialog.show();
                break;
        }
    }

    // 태그 수정
    private void UpdateTagAction() {
        // bTag, bColor and bImage are the selected chip's values before the edit. The database row
        // is later looked up by the old name bTag.
        String bTag = curTagView.getText();
        String aTag = tag_name.getText().toString().trim();
        String bColor = curTagView.getTagColor();
        String bImage = curTagView.getImageName();
        // 태그와 태그색깔, 태그이미지가 처음과 같다면 바로 종료한다
        if (aTag.equals(bTag)) {
            // If the name, color and image are all unchanged, nothing is written and no toast is
            // shown.
            if (sColor.equals(bColor) && sImage.equals(bImage))
                return;
        } else {
            // 수정할 태그이름이 중복되는지 검사한다
            ArrayList<Tag> tagList = Utils.db.getAllTagPos();
            // The check covers every stored tag, including the one being edited, with all
            // whitespace removed on both sides.
            for (Tag tag : tagList) {
                if (tag.getName().replaceAll("\\p{Space}", "").equals(aTag.replaceAll("\\p{Space}", ""))) {
                    Utils.showToast(this, getString(R.string.memo_050));
                    return;
                }
            }
            // 태그이름이 변경된 경우 저장된 태그이름도 함께 변경한다
            Utils.db.replaceTagName("\u2015" + bTag + "\u2015", "\u2015" + aTag + "\u2015");
        }

        // Runs after the duplicate check, so a rejected rename deletes no files.
        deleteUnUsedImages();
        Tag tag = Utils.db.getTagByName(bTag);
        tag.setName(aTag);
        tag.setColor(sColor);
        tag.setImage(sImage);
        Utils.db.updateTag(tag);
        // 태그 리스트 재설정
        initTagList();
        // 변경완료 토스트메시지
        Utils.showToast(this, getString(R.string.diary_05));
        // 태그바 변화 있었음을 알림
        isUpdateTag = true;
    }

    // 태그 생성
    private void CreateTagAction() {
        Tag tag = new Tag();
        tag.setName(tag_name.getText().toString().trim());
        tag.setColor(sColor);
        tag.setImage(sImage);
        // The position equals the current chip count, which places the new tag after the last one;
        // for example, 3 chips give position 3.
        tag.setPosition(tagContainer.getChildViews().size());
        Utils.db.CreateTag(tag);
        // 태그 리스트 재설정
        initTagList();
        // 태그바 변화 있었음을 알림
        isUpdateTag = true;
    }

    // 태그 삭제
    private View.OnClickListener deleteTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion runs first because defaultTagMode nulls curTagView, which deleteTagAction
            // reads.
            deleteTagAction();
            defaultTagMode();
        }
    };

    private void deleteTagAction() {
        // Stored names are wrapped in U+2015. Replacing the wrapped name with a single U+2015
        // removes the name and its wrappers, leaving one separator; replaceSeparator then runs on
        // that separator.
        String tagText = curTagView.getText();
        Utils.db.replaceTagName("\u2015" + tagText + "\u2015", "\u2015");
        Utils.db.replaceSeparator("\u2015");
        Tag tag = Utils.db.getTagByName(tagText);
        Utils.db.deleteTag(tag);
        // 태그 제거
        int curIndex = (int) curTagView.getTag();
        if (curIndex < tagContainer.getChildCount())
            tagContainer.removeTag(curIndex);
        // 삭제완료 토스트메시지
        Utils.showToast(this, getString(R.string.file_05));
        // 경고 다이얼로그 dismiss
        mCustomDialog.dismiss();
        // 태그바 변화 있었음을 알림
        isUpdateTag = true;
    }

    // 태그 정렬
    private View.OnClickListener sortTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortTagAction();
            defaultTagMode();
        }
    };

    private void sortTagAction() {
        // Sorts the chip views by text, ignoring case, then writes each view's index as both its
        // view tag and its stored position. For example, chips "b", "A", "c" get positions A=0,
        // b=1, c=2. The list is then reloaded from the database.
        int childCount = tagContainer.getChildCount();
        if (childCount == 0)
            return;
        // 태그 순서 재지정(가나다 순서)
        List<View> childViews = tagContainer.getChildViews();
        Collections.sort(childViews, (o1, o2) -> {
            TagView t1 = (TagView) o1;
            TagView t2 = (TagView) o2;
            return t1.getText().compareToIgnoreCase(t2.getText());
        });
        // 태그 디비 재설정
        for (View view : childViews) {
            view.setTag(childViews.indexOf(view));
            Tag tag = Utils.db.getTagByName(((TagView) view).getText());
            tag.setPosition((int) view.getTag());
            Utils.db.updateTag(tag);
        }
        // 태그 리스트 재설정
        initTagList();
        // 변경완료 토스트메시지
        Utils.showToast(this, getString(R.string.diary_05));
        // 경고 다이얼로그 dismiss
        mCustomDialog.dismiss();
        // 태그바 변화 있었음을 알림
        isUpdateTag = true;
    }

    // 갤러리에서 선택한 이미지 결과를 여기서 받는다.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick with a non-empty "extra.SELECTION" list is handled, and only its
        // first Uri is used. The image directory is created before the copy.
        switch (requestCode) {
            case Utils.REQUEST_PICK_IMAGE:
                switch (resultCode) {
                    case Activity.RESULT_OK:// 이미지 설정 완료
                        if (intent != null) {
                            PathUtils.createDirectory(PathUtils.DIRECTORY_IMAGE);
                            ArrayList<Uri> pickedImages = intent.getParcelableArrayListExtra("extra.SELECTION");
                            if (pickedImages != null && !pickedImages.isEmpty()) {
                                // 이미지 설정 (갤러리)
                                setPhotoView(pickedImages.get(0));
                            }
                        }
                        break;
                }
                break;
        }
        // Reset after every result, whatever the request code.
        Utils.lockState2 = false;
    }

    // 선택한 사진을 이미지 폴더에 저장한다. 파일이름은 현재 시간으로 정한다.
    private void setPhotoView(Uri mImageUri) {
        // A Uri with no resolvable path is ignored and leaves sImage unchanged.
        String picturePath = PathUtils.getPath(this, mImageUri);
        if (TextUtils.isEmpty(picturePath))
            return;

        try {
            String ext = PathUtils.getExtension(picturePath);
            // GIFs are copied as GIF; any other extension is saved as JPEG. The name is
            // Utils.getTime() followed by "_1" and the extension.
            if (ext.equalsIgnoreCase(".gif")) {
                sImage = Utils.getTime() + "_1.gif";
                // gif 파일 복사
                BitmapUtils.saveGifImage(picturePath, PathUtils.DIRECTORY_IMAGE + sImage);
            } else {
                sImage = Utils.getTime() + "_1.jpg";
                // jpg 파일 복사
                BitmapUtils.saveBitmapImage(picturePath, PathUtils.DIRECTORY_IMAGE + sImage);
            }

        } catch (StringIndexOutOfBoundsException e) {
            // If reading the extension throws StringIndexOutOfBoundsException, the file is saved
            // as JPEG.
            sImage = Utils.getTime() + "_1.jpg";
            BitmapUtils.saveBitmapImage(picturePath, PathUtils.DIRECTORY_IMAGE + sImage);
        }
        // Adding the name to insertImages lets deleteUnUsedImages remove it at the next save
        // unless it is the image kept.
        insertImages.add(sImage);

        loadBitmap(sImage);
    }

    // 태그 이미지를 불러온다.
    private void loadBitmap(String image) {
        // Loads the file as a 40dp square, center-cropped, and falls back to the add icon on
        // error. Both Glide caches are skipped, so the file is read from disk on every load.
        Glide.with(this)
                .asBitmap()
                .load(PathUtils.DIRECTORY_IMAGE + image)
                .apply(new RequestOptions().override(Utils.dp2px(40), Utils.dp2px(40)).centerCrop()
                        .error(R.drawable.ic_add_primary))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(tagImageView);
    }

    // 이미지를 추가 아이콘으로 바꿔놓는다.
    private void addImageBitmap() {
        Glide.with(this)
                .load(R.drawable.ic_add_primary)
                .apply(new RequestOptions().override(Utils.dp2px(40), Utils.dp2px(40)))
                .into(tagImageView);
    }

    private void setIntent() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
    }

    /**
     * RESULT_OK with the launching intent is set only when something changed; otherwise finish
     * leaves the default canceled result.
     */
    private void backAction() {
        // 태그바 변경이 있으면 결과를 RESULT_OK 로 설정
        if (isUpdateTag || tagContainer.isChangePosition())
            setIntent();
        finish();
    }

    private void backPressedCallback() {
        // Routes system back through backAction, so the result is set the same way as with the
        // floating button.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    public View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. When it is granted, the gallery opens just as on
        // a direct tap.
        if (requestCode == Utils.REQUEST_READ_MEDIA_IMAGES
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Utils.openGallery(this, 1);
    }

}
