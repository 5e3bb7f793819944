/*
 * Hosts a GalleryFragment for picking media up to a limit and hands the chosen Uris back to the
 * caller. Callers start it through startActivity, which packs the limit, a prior selection and a
 * media-type filter into extras. onCreate reads these back into the fragment along with sort and
 * column settings from shared preferences, then opens either all media or the folder list. The
 * toolbar switches between folders and the media grid, opens sort/column popups whose changes are
 * saved and pushed to the fragment, and launches the camera. A photo from the camera joins the
 * selection, and closing or backing out of the top level returns the selection as RESULT_OK.
 */
package com.zenreno.lib.louvre.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.zenreno.dialog.popupwindows.PopupGalleryFolder;
import com.zenreno.dialog.popupwindows.PopupGalleryImage;
import com.zenreno.lib.imagepicker.camera.CameraHelper;
import com.zenreno.lib.imagepicker.camera.CameraModule;
import com.zenreno.lib.imagepicker.camera.DefaultCameraModule;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends BaseActivity implements GalleryFragment.Callbacks, View.OnClickListener {

    private static final int DEFAULT_MAX_SELECTION = 10; //최대 사진 선택갯수

    private static final String EXTRA_MAX_SELECTION = "extra.MAX_SELECTION"; //설정된 최대 사진 선택 개수
    private static final String EXTRA_SELECTION = "extra.SELECTION";
    private static final String EXTRA_MEDIA_TYPE_FILTER = "extra.MEDIA_TYPE_FILTER";

    private TextView title;
    private ImageView allPhoto;
    private ImageView camera;

    private final CameraModule cameraModule = new DefaultCameraModule();

    private long bucketId = 0;
    private GalleryFragment mFragment;

    /**
     * Limit read from the intent in onCreate; used by the title counter and the limit toasts.
     */
    private int maxSelection = 0;

    /**
     * rc is the request code the result comes back under; mediaType is varargs, so passing none
     * adds no filter extra.
     */
    public static void startActivity(Activity activity, int rc, int maxSelection, List<Uri> selection, String... mediaType) {
        Utils.callActivityForResult(activity, buildIntent(activity, maxSelection, selection, mediaType), rc, R.anim.n_fade_in);
    }


    private static Intent buildIntent(Context context, int maxSelection, List<Uri> selection, String[] mediaType) {
        Intent i = new Intent(context, GalleryActivity.class);
        // A zero or negative limit adds no extra, so onCreate falls back to DEFAULT_MAX_SELECTION
        // (10).
        if (maxSelection > 0) {
            i.putExtra(EXTRA_MAX_SELECTION, maxSelection);
        }
        if (selection != null) {
            // Goes out as a Parcelable ArrayList copy, the same form the result comes back in
            // under this key; onCreate and getSelection both read it that way.
            i.putParcelableArrayListExtra(EXTRA_SELECTION, new ArrayList<>(selection));
        }
        if (mediaType != null && mediaType.length > 0) {
            i.putExtra(EXTRA_MEDIA_TYPE_FILTER, mediaType);
        }
        return i;
    }

    /**
     * Reads the list under the same key that mFinish writes the selection to.
     */
    public static List<Uri> getSelection(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_SELECTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_activity);


        loadAdView();

        setupToolbar();
        setupHeader();

        // Must run before initOrderBy and initColumns below, or the fragment would get the field
        // defaults instead of the saved settings.
        getPreference();

        // Looked up only after setContentView, which inflates the layout holding
        // R.id.fragment_gallery.
        mFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);

        maxSelection = getIntent().getIntExtra(EXTRA_MAX_SELECTION, DEFAULT_MAX_SELECTION);
        mFragment.setMaxSelection(maxSelection);

        if (getIntent().hasExtra(EXTRA_SELECTION)) {
            mFragment.setSelection(getIntent().<Uri>getParcelableArrayListExtra(EXTRA_SELECTION));
        }

        if (getIntent().hasExtra(EXTRA_MEDIA_TYPE_FILTER)) {
            mFragment.setMediaTypeFilter(getIntent().getStringArrayExtra(EXTRA_MEDIA_TYPE_FILTER));
        }

        mFragment.initOrderBy(bucketOrderBy, mediaOrderBy);
        mFragment.initColumns(bucketColumns, mediaColumns);

        // getViewType() 함수가 0인경우는 버킷 리스트를 보여준다는 뜻
        if(Utils.pref.getBoolean("galleryImage", false)) { // 이미지 바로 조회
            // Bucket id 0 opens the media grid for all images instead of the folder list; the
            // toolbar's all-photos action makes the same call.
            mFragment.onBucketClick(0);
        }else{ // 폴더 방식 조회
            mFragment.loadBuckets();

        }


        // Back presses go through backAction, so the fragment gets the first chance to handle them
        // and the activity finishes with the selection only when it declines.
        backPressedCallback();
    }

    private void setupToolbar() {

        title = findViewById(R.id.toolbar_title);
        // Action 03 toggles between the grid and the folder list, and action 04 launches the
        // camera.
        allPhoto = findViewById(R.id.toolbar_action_03);
        camera = findViewById(R.id.toolbar_action_04);
        findViewById(R.id.toolbar_action_01).setOnClickListener(this);
        findViewById(R.id.toolbar_action_02).setOnClickListener(this);
        camera.setOnClickListener(this);
        allPhoto.setOnClickListener(this);

    }

    private void setupHeader() {


        RelativeLayout linearLayout = findViewById(R.id.gallery_header);

        // The header shows only on API 34 and later, and then only when checkSelectedPermission
        // returns true for READ_MEDIA_IMAGES.
        boolean isVisible = false;;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // VERSION.SDK_INT >= 34 ex)API 34 >= 34
            if(PermissionUtils.checkSelectedPermission(GalleryActivity.this, Manifest.permission.READ_MEDIA_IMAGES)){
                isVisible = true;
            }
        }

        if(isVisible){
            linearLayout.setVisibility(View.VISIBLE);


            // Opens this app's details page in system settings under request code 1002. If no
            // activity handles that intent, it falls back to the general application settings
            // list. onActivityResult restarts the activity on return if READ_MEDIA_IMAGES is then
            // granted.
            findViewById(R.id.header_manage).setOnClickListener(view -> {
                try {
                    Utils.callActivityForResult(
                            GalleryActivity.this,
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + this.getPackageName())),
                            1002,
                            0
                    );
                } catch (ActivityNotFoundException e) {
                    Utils.callActivityForResult(
                            GalleryActivity.this,
                            new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
                            1002,
                            0
                    );
                }


            });


            findViewById(R.id.header_appInfo).setOnClickListener(view -> {
                // Result code REQUEST_READ_MEDIA_IMAGES restarts the activity whatever the user
                // chose.
                requestPermissions(PermissionUtils.imagePermissionStr(), Utils.REQUEST_READ_MEDIA_IMAGES);
            });
        }


    }

    /**
     * Current and previous sort order and column count for the folder list and the media grid. A
     * popup's returned values are compared against the old copies to detect what changed.
     * getPreference overwrites all eight before they are used.
     */
    int bucketOrderBy = 1;
    int oldBucketOrderBy = 1;

    int bucketColumns = 3;
    int oldBuckColumns = 2;

    int mediaOrderBy = 1;
    int oldMediaOrderBy = 1;

    int mediaColumns = 4;
    int oldMediaColumns = 3;

    /**
     * Loads the four settings with defaults 1, 3, 1 and 4, then copies them into the old fields so
     * nothing counts as changed yet.
     */
    private void getPreference(){

        bucketOrderBy = Utils.pref.getInt("bucketOrderBy", 1);
        bucketColumns = Utils.pref.getInt("bucketColumns", 3);

        mediaOrderBy = Utils.pref.getInt("mediaOrderBy", 1);
        mediaColumns = Utils.pref.getInt("mediaColumns", 4);


        oldBucketOrderBy = bucketOrderBy;
        oldBuckColumns = bucketColumns;

        oldMediaOrderBy = mediaOrderBy;
        oldMediaColumns = mediaColumns;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.toolbar_action_01:{

                // The close button finishes with the current selection, the same as backing out of
                // the top level.
                mFinish();

            }
            break;

            // 정렬
            case R.id.toolbar_action_02:{




                // View type 1 is the media grid; any other value is treated as the folder list.
                if(mFragment.getViewType() == 1) {

                    // Snapshot taken before the popup opens, so the dismiss handler can tell which
                    // settings the user changed.
                    oldMediaOrderBy = mediaOrderBy;
                    oldMediaColumns = mediaColumns;


                    PopupGalleryImage image = new PopupGalleryImage(GalleryActivity.this, mediaOrderBy, mediaColumns);
                    image.setOnDismissListener(dialog -> {

                        mediaOrderBy = image.getMediaOrderBy();
                        mediaColumns = image.getMediaColumns();

                        boolean isMediaOrder = oldMediaOrderBy != mediaOrderBy;
                        boolean isMediaColumns = oldMediaColumns != mediaColumns;


                        // When both changed, the column count is only assigned to the fragment
                        // field, and the single reorder call uses the current bucketId. When one
                        // changed, just that one is saved and its own fragment method is called.
                        // When neither changed, nothing is saved.
                        if (isMediaOrder && isMediaColumns) {
                            Utils.savePrefs("mediaColumns", mediaColumns);
                            mFragment.mediaColumns = mediaColumns;

                            Utils.savePrefs("mediaOrderBy", mediaOrderBy);
                            // bucketId is the value recorded by the last onBucketClick callback.
                            mFragment.mediaOrderBy(bucketId, mediaOrderBy);



                        } else if (isMediaOrder) {//정렬 선택된거

                            Utils.savePrefs("mediaOrderBy", mediaOrderBy);
                            mFragment.mediaOrderBy(bucketId, mediaOrderBy);

                        } else if (isMediaColumns) {//컬럼수 선택된거

                            Utils.savePrefs("mediaColumns", mediaColumns);
                            mFragment.mediaColumns(mediaColumns);


                        }

                    });
                    image.show();

                }else {



                    oldBucketOrderBy = bucketOrderBy;
                    oldBuckColumns = bucketColumns;

                    PopupGalleryFolder folder = new PopupGalleryFolder(GalleryActivity.this, bucketOrderBy, bucketColumns);
                    folder.setOnDismissListener(dialog -> {

                        bucketOrderBy = folder.getBucketOrderBy();
                        bucketColumns = folder.getBucketColumns();

                        boolean isOr = oldBucketOrderBy != bucketOrderBy;
                        boolean isBuckCol = oldBuckColumns != bucketColumns;


                        // Same three-way handling as the media grid, except the folder reorder
                        // takes no bucket id.
                        if (isOr && isBuckCol) {

                            Utils.savePrefs("bucketColumns", bucketColumns);
                            mFragment.bucketColumns = bucketColumns;

                            Utils.savePrefs("bucketOrderBy", bucketOrderBy);
                            mFragment.bucketOrderBy(bucketOrderBy);


                        } else if (isOr) {//정렬 선택된거
                            Utils.savePrefs("bucketOrderBy", bucketOrderBy);
                            mFragment.bucketOrderBy(bucketOrderBy);


                        } else if (isBuckCol) {//컬럼수 선택된거
                            Utils.savePrefs("bucketColumns", bucketColumns);

                            mFragment.bucketColumns(bucketColumns);


                        }
                    });

                    folder.show();

                }
            }
            break;

            case R.id.toolbar_action_03: {




                // getViewType() 함수가 0인경우는 버킷 리스트를 보여준다는 뜻
                if (mFragment.getViewType() == 1){
                    // In the grid this button acts like back; in the folder list it opens all
                    // media through bucket 0.
                    backAction();
                }else{

                    mFragment.onBucketClick(0);
                }


            }
            break;


            case R.id.toolbar_action_04: {


                // Capture is refused once the selection already holds the limit from the intent;
                // with a limit of 10 and 10 selected, a toast is shown and the camera is not
                // opened.
                if(mFragment.getSelection().size() >= getIntent().getIntExtra(EXTRA_MAX_SELECTION, DEFAULT_MAX_SELECTION)){

                    String contents = String.format(getString(R.string.file_19), Utils.PHOTOCOUNT);
                    Utils.showToast(this, contents);

                    return;
                }


                captureImage();
            }
            break;

        }

    }


    @Override
    public void onBucketClick(long bucketId, int viewType) {

        // Stored so a later media reorder targets the bucket currently shown.
        this.bucketId = bucketId;
        setToolbarUi(viewType);

    }

    @Override
    public void onSelectionUpdated(int count) {
        setTitleCount(count);
    }

    @Override
    public void onMaxSelectionReached() {
        // Both limit callbacks show the same message, formatted with this activity's maxSelection.
        Utils.showToast(this, String.format(getString(R.string.file_19), maxSelection));
    }

    @Override
    public void onWillExceedMaxSelection() {
        Utils.showToast(this, String.format(getString(R.string.file_19), maxSelection));

    }

    /**
     * 사진 촬영
     */
    private void captureImage() {

        // Stops here with no further action when checkCameraAvailability returns false.
        if (!CameraHelper.checkCameraAvailability(this)) {
            return;
        }


        Intent intent = cameraModule.getCameraIntent(this);
        // A null camera intent is reported with a toast, and nothing is launched.
        if (intent == null) {
            Utils.showToast(this, getString(R.string.diary_32));
        } else {



            // 카메라 촬영 onTouchPause 락 해제
            Utils.lockState2 = true;

            // Request code REQUEST_CAPTURE_IMAGE is handled in onActivityResult, which also clears
            // lockState2.
            startActivityForResult(intent, Utils.REQUEST_CAPTURE_IMAGE);
        }
    }

    /**
     * Resolves the captured photo to a file path through the camera module and adds it as a file
     * Uri. The title count is refreshed only in the grid, because the folder-list title shows a
     * fixed label.
     */
    public void finishCaptureImage(Intent data) {
        cameraModule.getImage(this, data, imagePath -> {

            mFragment.addSelection(Uri.fromFile(new File(imagePath)));

            if (mFragment.getViewType() == 1) {
                setTitleCount(mFragment.getSelection().size());
            }

        });
    }

    /**
     * View type 1 shows the count against the limit and a folder icon for going back to folders;
     * any other type shows a fixed title and the all-photos icon.
     */
    private void setToolbarUi(int viewType) {
        if (viewType == 1) {
            setTitleCount(mFragment.getSelection().size());
            allPhoto.setImageResource(R.drawable.ic_action_folder_a);
        } else {
            title.setText(getString(R.string.note_004));
            allPhoto.setImageResource(R.drawable.ic_action_viewphoto_a);
        }
    }



    private void setTitleCount(int count) {
        // Locale.US keeps the numbers in ASCII digits on any device locale; 3 selected with a
        // limit of 10 fills title_51 with 3 and 10.
        title.setText(String.format(Locale.US, getString(R.string.title_51), count, maxSelection));
    }

    private void resetToolbarUi() {
        setToolbarUi(0);
    }

    @Override
    protected void onActivityResult(int rc, int rcc, Intent data) {
        // A camera result counts only with RESULT_OK; a cancelled capture falls through to super.
        if (rc == Utils.REQUEST_CAPTURE_IMAGE && rcc == RESULT_OK) {
            finishCaptureImage(data);
        }else if (rc == 1002) { // 설정 화면 갔다온후 갤러리 권한 설정된거 리프레쉬 시켜주기위해

            // 1002 is the settings request from the header; the activity restarts only when
            // READ_MEDIA_IMAGES is now granted, otherwise it stays as it is.
            if(ContextCompat.checkSelfPermission(GalleryActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED){
                restart();
            }

        }else{
            super.onActivityResult(rc, rcc, data);
        }
        // Cleared after every result, not only the camera one, so the lock set before capture does
        // not outlive the return.
        Utils.lockState2 = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

       super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Utils.REQUEST_READ_MEDIA_IMAGES) { //권한 요청 후 재시작해서 다시 읽어주기
             restart();
        }
    }

    private void restart() {
        Intent intent = getIntent();
        // Reusing the original intent keeps its limit, selection and filter extras.
        // FLAG_ACTIVITY_FORWARD_RESULT passes the caller's pending result on to the new instance,
        // so the caller still receives the selection.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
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

    private void backAction(){
        // A true return means the fragment handled back itself, after which the toolbar is
        // switched to folder-list mode.
        if (mFragment.onBackPressed()) {
            resetToolbarUi();
        } else {
            mFinish();
        }
    }

    private void mFinish(){
        Intent resultIntent = new Intent();
        // The cast requires the List returned by getSelection to be an ArrayList at runtime;
        // getSelection reads the result back under EXTRA_SELECTION.
        resultIntent.putParcelableArrayListExtra(EXTRA_SELECTION, (ArrayList<? extends Parcelable>) mFragment.getSelection());
        setResult(RESULT_OK, resultIntent);
        finish();
        // Called after finish so the exit uses a fade-out in place of the default transition.
        overridePendingTransition(0, R.anim.n_fade_out);
    }


    private void loadAdView(){
        AdView mAdView = findViewById(R.id.adView);

        // Premium users get the ad view hidden; everyone else gets an ad request loaded into it.
        if (Utils.isPremium()) { // 광고 삭제 결제발생
            mAdView.setVisibility(View.GONE);
        }else{
            // 광고 설정
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }
    }
}
