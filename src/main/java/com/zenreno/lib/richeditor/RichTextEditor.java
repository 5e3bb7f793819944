/*
 * Implements a scrolling note editor whose content is a vertical stack of blocks below a header
 * that the constructor places at child 0. The blocks are rich-text edit boxes mixed with image,
 * drawing, map, video, YouTube, audio, attachment, checklist, reminder and time blocks, and most
 * of them carry a short marker tag that every scan uses to tell the kinds apart. Each insert
 * method splits the focused edit at its cursor and puts the new block between the two halves, then
 * restores edit heights, monitoring and focus. Removals run through a layout transition whose end
 * callback joins the neighbours left touching. buildEditData turns the blocks into one string that
 * restoreDecoData parses back, and it also refills the save lists that the deleteUnused methods
 * subtract from the insert lists before deleting files no longer referenced.
 */
package com.zenreno.lib.richeditor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zenreno.dialog.CustomDialog;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.are.events.CustomMovementMethod;
import com.zenreno.lib.are.spans.AreUrlSpan;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;
import com.zenreno.lib.audiorecorder.AudioPlayback;
import com.zenreno.lib.bitmap.BitmapUtils;
import com.zenreno.lib.checklistview.models.CheckListView;
import com.zenreno.lib.checklistview.models.ChecklistManager;
import com.zenreno.lib.filepicker.util.FileSizeUtil;
import com.zenreno.lib.jzvd.JZMediaManager;
import com.zenreno.lib.jzvd.JZVideoPlayer;
import com.zenreno.lib.jzvd.JZVideoPlayerStandard;
import com.zenreno.lib.textspan.RoundedBackgroundSpan;
import com.zenreno.sync.DownloadGDrive;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.sync.NetworkUtils;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.DateUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;
import com.zenreno.youtube.YoutubeDiaryPlayer;
import com.zenreno.youtube.YoutubeUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextEditor extends ScrollView{
  /**
   * Set only through setA. Toasts, dialogs, menu animations, MediaPlayer data sources and
   * ChecklistManager instances all read it, so setA must run before any of those paths.
   */
  private Activity activity;
  private LayoutInflater inflater;
  /**
   * Set by setAREToolbar. The focus listener that createEditText installs on every edit
   * dereferences it, so the toolbar has to be bound before any edit can gain focus.
   */
  private ARE_Toolbar editorBar;
  /**
   * Edit that inserts split and that the selection getters read. addFirstEdit sets it during
   * construction, and afterwards the focus listener and every method that moves focus update it.
   */
  private AREditText lastFocusEdit;
  /**
   * Holds all blocks in screen order. Child 0 is the header inflated in the constructor, so every
   * scan, serializer and counter starts at index 1.
   */
  private LinearLayout allLayout;
  /**
   * Shared transition with a 300 ms duration. Several methods detach it while they add or remove
   * edit boxes, so those changes neither animate nor reach the end callback that merges edits.
   */
  private LayoutTransition mTransitioner;

  /**
   * Index of the block removeChildView last took out. mergeEditText reads it after the disappear
   * animation: the block now at this index and the one just above it are the pair that became
   * adjacent.
   */
  private int disappearingImageIndex = 0;
  /**
   * Set at the start of an image, video or file batch to the index just past the first inserted
   * block. When the batch ends, the finisher focuses the first edit found at or after this index.
   */
  private int focusEditIndex = 0;
  /**
   * Position inside the batch held in imageArray. Image, video and file batches share it, and
   * addVideoAtIndexR folds it into generated video names.
   */
  private int imageIndex = 0;
  /**
   * Index of the reminder or time block last tapped. updateTimeView and removeTimeView act on
   * whatever block sits at this index when they are called.
   */
  private int timeViewIndex = 0;
  /**
   * Index of the map block whose menu was last tapped. updateLocation, updateAddress and
   * removeLocation read it and check the block's tag before changing anything.
   */
  private int mapIndex = 0;

  /**
   * Entries of the batch being inserted, whether image names, video paths or attachment names;
   * insertImage, insertVideo and insertFile each replace it.
   */
  private ArrayList<String> imageArray = new ArrayList<>();
  /**
   * Image, drawing, map, video, audio and file fragments of the note loaded by restoreDecoData.
   * deleteAddFiles keeps the files these fragments name.
   */
  public ArrayList<String> mMediaArray = new ArrayList<>();
  /**
   * Every image, drawing, map snapshot or placeholder name added as a block this session, restored
   * and rebuilt blocks included, so a name can appear more than once. The delete methods take
   * their candidates from here.
   */
  public ArrayList<String> insertImages = new ArrayList<>();
  /**
   * Refilled by buildEditData with the image, drawing and map names still present in the note.
   * deleteUnusedPhotos removes these from insertImages before deleting the rest.
   */
  public ArrayList<String> saveImages = new ArrayList<>();
  /**
   * Thumbnail file names, the video id plus .jpg, recorded on each YouTube block build. Names
   * missing from saveYoutube are deleted by deleteUnusedYoutube.
   */
  public ArrayList<String> insertYoutube = new ArrayList<>();
  public ArrayList<String> saveYoutube = new ArrayList<>();
  /**
   * Names of video blocks, recorded only when a name is known at build time. deleteUnusedVideos
   * deletes every name absent from saveVideoNames together with its .jpg thumbnail.
   */
  public ArrayList<String> insertVideoNames = new ArrayList<>();
  /**
   * Filled by buildEditData from each player's path. emptySaveVideoPaths reports whether the last
   * serialization found any video.
   */
  public ArrayList<String> saveVideoPaths = new ArrayList<>();
  public ArrayList<String> saveVideoNames = new ArrayList<>();
  /**
   * Audio names added as blocks this session. Names not in saveAudios after buildEditData are
   * deleted by deleteUnusedAudios.
   */
  public ArrayList<String> insertAudios = new ArrayList<>();
  public ArrayList<String> saveAudios = new ArrayList<>();
  /**
   * Attachment names added as blocks this session. deleteUnusedAttachFiles deletes those not in
   * saveFiles.
   */
  public ArrayList<String> insertFiles = new ArrayList<>();
  public ArrayList<String> saveFiles = new ArrayList<>();

  /**
   * Last string passed to restoreDecoData, stored before parsing starts.
   */
  public String mHtml = "";
  /**
   * Read from the image_round preference during construction. It selects a 10.5 dp corner radius,
   * or 4 dp when off, for image, video, YouTube and map cards.
   */
  public boolean isRoundedCorner = true;


  public RichTextEditor(Context context) {
    this(context, null);
  }

  public RichTextEditor(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

  /**
   * Builds the fixed scaffold: a vertical container filling the viewport, the header as child 0
   * and one empty edit as child 1. The font size and corner preference are read from Utils.pref
   * here, so that preference object must exist before the view is inflated.
   */
  public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflater = LayoutInflater.from(context);
    // Lets the container stretch to the viewport height, so the lowest edit, which
    // editLayoutParams gives MATCH_PARENT height, fills the empty space below the content.
    setFillViewport(true);

    allLayout = new LinearLayout(context);
    allLayout.setOrientation(LinearLayout.VERTICAL);

    // Padding of 8 sp converted to pixels keeps the last block off the bottom edge of the scroll
    // area.
    int paddingBottom = Utils.sp2px(8.0F);
    allLayout.setPadding(0, 0, 0, paddingBottom);

    // The transition is attached before any child is added, so the header and the first edit also
    // join a container that already has it.
    setupLayoutTransitions();

    LayoutParams layoutParams = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
    );

    addView(allLayout, layoutParams);

    // The header becomes child 0 and stays there; nothing else is ever inserted at index 0.
    inflater.inflate(R.layout.tagn_add_header, allLayout, true);

    // Utils.fontSize is a shared static that createEditText reads, so it must be loaded before
    // addFirstEdit builds the first edit.
    Utils.fontSize = Utils.pref.getInt("note_font", 16);
    isRoundedCorner = Utils.pref.getBoolean("image_round", true);
    addFirstEdit();
  }

  /**
   * Appends one fresh edit at the end and makes it the focus target. The constructor calls it
   * once, and removeChildViews calls it again after clearing all blocks.
   */
  private void addFirstEdit(){
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    );

    AREditText editText = createEditText();
    allLayout.addView(editText, layoutParams);
    lastFocusEdit = editText;
  }

  /**
   * Attaches the shared transition and registers the callback that merges edits after a removal.
   * The 300 ms duration applies to every transition type.
   */
  private void setupLayoutTransitions() {
    mTransitioner = new LayoutTransition();
    allLayout.setLayoutTransition(mTransitioner);

    mTransitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
      @Override
      public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) { }

      @Override
      public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        // The merge runs only for a finished disappearing change and only when no other animation
        // is still running, so the positions mergeEditText reads are final.
        if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
          mergeEditText();
        }
      }
    });

    mTransitioner.setDuration(300);
  }

  /**
   * Joins the two blocks that became neighbours when removeChildView took out the block at
   * disappearingImageIndex. Two edits merge into the upper one; for example abc above and de below
   * become abc, newline, de, with the cursor at 3, the join point. When only one side is an edit,
   * focus moves to it instead: to the start of the lower edit, or to the end of the upper one.
   */
  public void mergeEditText() {
    View preView = allLayout.getChildAt(disappearingImageIndex - 1);
    View nextView = allLayout.getChildAt(disappearingImageIndex);

    if (preView instanceof AREditText && nextView instanceof AREditText) {
      // Monitoring stays paused while setText rewrites the upper edit and is restarted at the end
      // of this branch.
      areStopMonitor();

      AREditText preEdit = (AREditText) preView;
      AREditText nextEdit = (AREditText) nextView;

      Editable str1 = preEdit.getEditableText();
      Editable str2 = nextEdit.getEditableText();

      SpannableStringBuilder builder = new SpannableStringBuilder("");
      // An empty side adds nothing and no newline: an empty lower edit leaves the upper text as it
      // is, and an empty upper edit takes the lower text alone.
      if (str2.length() > 0) {
        if (str1.length() > 0) {
          builder.append(str1).append("\n").append(str2);
        } else {
          builder = new SpannableStringBuilder(str2);
        }
      } else builder = new SpannableStringBuilder(str1);

      // The transition is detached for this removal, so it neither animates nor fires the end
      // callback that would call this method again.
      allLayout.setLayoutTransition(null);
      allLayout.removeView(nextEdit);

      preEdit.setText(builder);
      preEdit.requestFocus();
      // str1 still refers to the upper edit's text from before setText, so its length is the join
      // point, or 0 when the upper edit was empty.
      preEdit.setSelection(str1.length());

      allLayout.setLayoutTransition(mTransitioner);

      // One edit is gone, so the fill height has to be reassigned to whichever edit is now lowest.
      editLayoutParams();
      areStartMonitor();
    } else if (nextView instanceof AREditText) {
      AREditText nextEdit = (AREditText) nextView;

      nextEdit.requestFocus();
      nextEdit.setSelection(0);
    } else if (preView instanceof AREditText) {
      AREditText preEdit = (AREditText) preView;

      preEdit.requestFocus();
      preEdit.setSelection(preEdit.getEditableText().length());
    }
  }

  /**
   * Acts only when the cursor sits at offset 0; deletion inside text is left to the widget. With
   * the header above, an empty edit that is not the last one is removed and focus goes to the
   * first edit. With an edit above, the texts are joined with no separator. With a media block
   * above, the same removal rule applies, then focus moves to the edit above the media block or to
   * a new empty edit placed just above it.
   */
  private void onBackspacePress(AREditText editText) {
    int startSelection = editText.getSelectionEnd();

    // getSelectionEnd is 0 only when nothing is selected and the cursor is at the very start, or
    // when a selection ends there.
    if (startSelection != 0) return;

    int index = allLayout.indexOfChild(editText);
    View preView = allLayout.getChildAt(index - 1);
    if (preView == null) return;

    // Child 0 is the header, so there is nothing to join with. The last edit is kept so that an
    // edit remains at the bottom of the note.
    if (preView == allLayout.getChildAt(0)) {
      if (editText.length() == 0 && editText != getLastEdit()) {
        allLayout.setLayoutTransition(null);
        allLayout.removeView(editText);
        allLayout.setLayoutTransition(mTransitioner);
        setFirstEditFocus();
      }
      return;
    }

    if (preView instanceof AREditText) {
      Editable str1 = editText.getEditableText();
      AREditText preEdit = (AREditText) preView;

      Editable str2 = preEdit.getEditableText();
      // joinIndex is the upper text's length before the append, so joining ab with cd puts the
      // cursor at 2, between the two parts.
      int joinIndex = str2.length();
      // The removal happens without the transition, so no merge callback runs for it and the
      // manual join below is the only one.
      allLayout.setLayoutTransition(null);
      allLayout.removeView(editText);
      allLayout.setLayoutTransition(mTransitioner);

      preEdit.setText(new SpannableStringBuilder(str2).append(str1));
      preEdit.requestFocus();
      preEdit.setSelection(joinIndex, joinIndex);
      lastFocusEdit = preEdit;

    } else {
      // Two above is the nearest place an edit can be once the media block directly above is
      // skipped; it may be the header or another media block.
      View beforePreView = allLayout.getChildAt(index - 2);
      if (editText.length() == 0 && editText != getLastEdit()) {
        allLayout.setLayoutTransition(null);
        allLayout.removeView(editText);
        allLayout.setLayoutTransition(mTransitioner);
      }

      if (beforePreView instanceof AREditText) {
        AREditText beforePreEdit = (AREditText) beforePreView;

        beforePreEdit.requestFocus();
        beforePreEdit.setSelection(beforePreEdit.length());
        lastFocusEdit = beforePreEdit;
      } else {
        // Inserting at index - 1 places the new edit directly above the media block, whose index
        // is unchanged whether or not the current edit was removed.
        AREditText newEdit = createEditText();
        newEdit.setText(new SpannableStringBuilder(""));

        allLayout.addView(newEdit, index - 1);
        newEdit.requestFocus();
        lastFocusEdit = newEdit;
      }
    }
  }

  /**
   * Inserts an edit holding the given text without animation. requestFocus equal to 1 only makes
   * the new edit the target of later inserts; it does not move keyboard focus.
   */
  private void addEditTextAtIndex(final int index, Editable editable, final int requestFocus) {
    AREditText editText = createEditText();
    editText.setText(editable);

    allLayout.setLayoutTransition(null);
    allLayout.addView(editText, index);
    allLayout.setLayoutTransition(mTransitioner);

    if (requestFocus == 1) lastFocusEdit = editText;
  }

  /**
   * Inflates an edit at the current Utils.fontSize and wires two listeners. Gaining focus makes
   * the edit lastFocusEdit and binds the toolbar to it; a delete key-down goes to onBackspacePress
   * before the widget sees the key.
   */
  private AREditText createEditText() {
    AREditText editText = (AREditText) inflater.inflate(R.layout.tagn_add_edittext, null);
    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.fontSize);

    editText.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        lastFocusEdit = (AREditText) v;
        editorBar.setEditText(lastFocusEdit);
        lastFocusEdit.setFixedToolbar(editorBar);
      }
    });

    editText.setOnKeyListener((v, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
          onBackspacePress((AREditText) v);
        }
      }
      // Returning false lets the edit still apply the key itself after the block-level handling
      // above.
      return false;
    });
    return editText;
  }

  /**
   * Starts an image batch: resets the shared position, stores the list and inserts its first
   * entry, after which nextImageIndex places the rest. The list needs at least one entry for
   * get(0).
   */
  public void insertImage(ArrayList<String> imageArray) {
    imageIndex = 0;
    this.imageArray = imageArray;
    insertImage(imageArray.get(0));
  }

  /**
   * Places one image at the cursor of lastFocusEdit. When only whitespace precedes the cursor, the
   * image goes directly above the current edit, which is left untouched. Otherwise the current
   * edit keeps the text before the cursor with trailing whitespace trimmed, a new edit takes the
   * text after it with leading whitespace trimmed, and the image lands between them. Example: edit
   * 1 holding ab, cursor, cd keeps ab, cd moves to index 3, the image sits at 2 and focusEditIndex
   * becomes 3.
   */
  private void insertImage(String imagePath) {
    areStopMonitor();
    // When a checklist holds focus, focus first moves to the edit after it, so the edit split
    // below is never inside the checklist.
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    // Both checks mean nothing but whitespace comes before the cursor; the current edit then
    // shifts down by one, to cursorIndex + 1.
    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      focusEditIndex = cursorIndex + 1;
      addImageViewAtIndex(cursorIndex, imagePath);

    } else {
      focusEditIndex = cursorIndex + 2;
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      // The trailing half becomes lastFocusEdit, so the rest of the batch is stacked directly
      // above it.
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addImageViewAtIndex(cursorIndex + 1, imagePath);
    }

    nextImageIndex();
  }

  /**
   * From the second entry of a batch on, an empty edit goes between this image and an image
   * directly above it. Three images into an empty edit at 1 give image, empty edit, image, empty
   * edit, image, then the original edit.
   */
  private void addImageViewAtIndex(int index, String imagePath) {
    addImageViewAtIndexR(index, imagePath);
    if (imageIndex > 0) addEditTextPrevImageIndex(index);
  }

  /**
   * Builds one image or drawing block and inserts it without splitting text; batches, restores,
   * replacement and reordering all use it. The width is the screen width minus two dimen_20
   * margins and the height follows the picture's aspect ratio. A missing file is fetched with a
   * Google Drive download and shown on success or replaced by an error placeholder on failure.
   * Every call records the name in insertImages.
   */
  private void addImageViewAtIndexR(int index, final String imageName) {
    RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.tagn_add_imageview, null);
    // The tag marks a drawing or a plain image, decided from the file name; scans and
    // buildEditData rely on it to tell the two apart.
    imageLayout.setTag(Utils.isDrawingFile(imageName) ? "\u3014dwg\u3015" : "\u3014img\u3015");

    CardView cardView = imageLayout.findViewById(R.id.editor_cardView);

    float radius = isRoundedCorner ? 10.5F : 4;
    cardView.setRadius(Utils.dp2px(radius));

    DataImageView imageView = imageLayout.findViewById(R.id.editor_imageView);
    String imagePath = PathUtils.DIRECTORY_IMAGE + imageName;
    int imageWidth = getResources().getDisplayMetrics().widthPixels
        - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2;

    if (PathUtils.fileExists(imagePath)) {
      setImageGlide(imageView, imagePath, imageWidth);

    } else {
      // The download result is used only after Utils.isValidActivity accepts the context, so no
      // view is touched when that check fails.
      new GoogleDriveUtils.GDriveDownload(getContext(), imageName){
        @Override
        protected void onPostExecute(Boolean success) {
          if (!Utils.isValidActivity(con)) return;
          if (success) RichTextEditor.this.setImageGlide(imageView, imagePath, imageWidth);
          else RichTextEditor.this.setEmptyView(imageView, imageWidth);
        }
      }.execute();
    }

    if (Utils.isDrawingFile(imageName)) {
      cardView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.rectangle_drawing_memo));
    }
    imageView.setImageName(imageName);

    // The tap opens the image through the hosting TagNAddActivity only when the file exists;
    // otherwise a toast is shown. The context must be that activity for the cast to hold.
    imageView.setOnClickListener(v -> {
      if (PathUtils.fileExists(imagePath)) ((TagNAddActivity) getContext()).mediaItemClick(imageName);
      else Utils.showToast(activity, activity.getString(R.string.memo_104));
    });

    View menuView = imageLayout.findViewById(R.id.editor_image_menu);
    View cropView = imageLayout.findViewById(R.id.editor_image_crop);
    View moveDownView = imageLayout.findViewById(R.id.editor_image_down);
    View moveUpView = imageLayout.findViewById(R.id.editor_image_up);

    menuView.setBackgroundResource(Utils.isDrawingFile(imageName)
        ? R.drawable.ic_photo_menu_primary_s
        : R.drawable.ic_photo_menu_s);

    // The menu button is a two-step control. The first tap selects it, swaps in a close icon and
    // reveals the action buttons; the second tap removes the block. Drawings show crop and a
    // drawing button in the down slot, and only while the file exists; plain images hide crop for
    // missing files and GIFs but always show move down and move up.
    menuView.setOnClickListener(v -> {
      if (!menuView.isSelected()) {
        // Clearing focus first keeps the keyboard and toolbar from staying on an edit while the
        // image menu is open.
        lastFocusEdit.clearFocus();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
        menuView.setBackgroundResource(Utils.isDrawingFile(imageName)
            ? R.drawable.ic_photo_close_primary_s
            : R.drawable.ic_photo_close_s);
        menuView.setSelected(true);
        menuView.startAnimation(animation);

        if (Utils.isDrawingFile(imageName)) {
          if (PathUtils.fileExists(imagePath)) {
            cropView.setBackgroundResource(R.drawable.ic_photo_crop_primary_s);
            cropView.setVisibility(VISIBLE);
            cropView.startAnimation(animation);

            moveDownView.setBackgroundResource(R.drawable.ic_photo_dwg_primary_s);
            moveDownView.setVisibility(VISIBLE);
            moveDownView.startAnimation(animation);
          }
        } else {
          int dot = imageName.lastIndexOf(".");
          String ext = imageName.substring(dot);

          if (!PathUtils.fileExists(imagePath) || ext.equalsIgnoreCase(".gif")) {
            cropView.setVisibility(GONE);
          } else {
            cropView.setBackgroundResource(R.drawable.ic_photo_crop_s);
            cropView.setVisibility(VISIBLE);
            cropView.startAnimation(animation);
          }

          moveDownView.setBackgroundResource(R.drawable.ic_photo_down_s);
          moveDownView.setVisibility(VISIBLE);
          moveDownView.startAnimation(animation);

          moveUpView.setVisibility(VISIBLE);
          moveUpView.startAnimation(animation);
        }

      } else {
        // Removing a drawing asks for confirmation only when the note_file preference is on; the
        // dialog's left button confirms and removes the block.
        if (Utils.isDrawingFile(imageName) && Utils.pref.getBoolean("note_file", false)) {
          final CustomDialog dialog = new CustomDialog(activity, null,
              activity.getString(R.string.ss_056),
              activity.getString(R.string.dialog_05),
              activity.getString(R.string.dialog_01));

          dialog.setLeftClickListener(v1 -> {
            removeChildView((RelativeLayout) v.getParent());
            dialog.dismiss();
          });
          dialog.show();
        } else {
          removeChildView((RelativeLayout) v.getParent());
        }
      }
    });

    // Crop, move and drawing actions look up the block's index when tapped, because blocks added
    // or removed since it was built shift its position.
    cropView.setOnClickListener(v -> {
      RelativeLayout parentView = (RelativeLayout) v.getParent();
      int currentIndex = allLayout.indexOfChild(parentView);
      ((TagNAddActivity) getContext()).startCropView(imageName, currentIndex, 2);
    });

    moveUpView.setOnClickListener(v -> {
      RelativeLayout parentView = (RelativeLayout) v.getParent();
      int currentIndex = allLayout.indexOfChild(parentView);
      orderUpImage(currentIndex, imageName);
    });

    moveDownView.setOnClickListener(v -> {
      RelativeLayout parentView = (RelativeLayout) v.getParent();
      int currentIndex = allLayout.indexOfChild(parentView);
      // For drawings the down slot opens the drawing editor at this index instead of moving the
      // block.
      if (Utils.isDrawingFile(imageName))
        ((TagNAddActivity) getContext()).startDrawingView(imageName, currentIndex, 2);
      else
        orderDownImage(currentIndex, imageName);
    });

    // Recorded on every build, including rebuilds of the same name; buildEditData later decides
    // whether the name is still in the note.
    insertImages.add(imageName);
    allLayout.addView(imageLayout, index);
  }

  /**
   * Adds an empty spacer edit at index when the block just above is a plain image. Index 1 returns
   * early, because the block above it is the header.
   */
  private void addEditTextPrevImageIndex(int index) {
    if (index == 1) return;
    View preView = allLayout.getChildAt(index - 1);

    if (preView instanceof RelativeLayout && preView.getTag().equals("\u3014img\u3015")) {
      Editable editable = new SpannableStringBuilder("");
      addEditTextAtIndex(index, editable, 0);
    }
  }

  /**
   * Advances the batch. When all entries are placed, it restores edit heights and monitoring and
   * focuses the first edit at or after focusEditIndex at offset 0. Otherwise it inserts the next
   * entry, which calls back here, so a batch of n images nests n calls deep.
   */
  private void nextImageIndex() {
    imageIndex++;

    if (imageIndex >= imageArray.size()) {
      editLayoutParams();
      areStartMonitor();
      // If no edit exists from focusEditIndex down, focus stays where it was.
      for (int i = focusEditIndex; i < allLayout.getChildCount(); i++) {
        View view = allLayout.getChildAt(i);
        if (view instanceof AREditText) {
          lastFocusEdit = (AREditText) view;
          lastFocusEdit.requestFocus();
          lastFocusEdit.setSelection(0);
          break;
        }
      }
    } else {
      nextInsertImage(imageArray.get(imageIndex));
    }
  }

  /**
   * Later entries never split text: each goes directly above lastFocusEdit, which is below the
   * previous image, so the batch keeps its order.
   */
  private void nextInsertImage(String imagePath) {
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);
    addImageViewAtIndex(cursorIndex, imagePath);
    nextImageIndex();
  }

  /**
   * Height for showing an image at imageWidth, read from the file header alone. EXIF rotations of
   * 90 or 270 swap width and height. Example: 4000 by 3000 at width 1000 gives 750, or 1333 when
   * rotated. A zero denominator raises ArithmeticException and falls back to a 4:3 portrait box
   * when rotated, else 16:9 portrait, e.g. 1777 for width 1000.
   */
  private int getBitmapHeight(String path, int imageWidth) {
    int exifOrientation = BitmapUtils.GetExifOrientation(path);
    boolean rotated = (exifOrientation == 90 || exifOrientation == 270);

    BitmapFactory.Options options = new BitmapFactory.Options();
    // inJustDecodeBounds fills outWidth and outHeight without allocating pixel memory.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    try {
      int numerator, denominator;
      if (rotated) {
        numerator = options.outWidth;
        denominator = options.outHeight;
      } else {
        numerator = options.outHeight;
        denominator = options.outWidth;
      }
      return imageWidth * numerator / denominator;

    } catch (ArithmeticException e) {
      if (rotated) {
        return imageWidth * 4 / 3;
      } else {
        return imageWidth * 16 / 9;
      }
    }
  }

  /**
   * Rebuilds the block at index with a new image name and reopens its menu if the old block's menu
   * was open, because a freshly built block starts with its menu closed.
   */
  public void replaceImage(int index, String imagePath) {
    View view = allLayout.getChildAt(index);

    View menuView = view.findViewById(R.id.editor_image_menu);
    boolean isSelected = menuView.isSelected();

    // Removed directly, not through removeChildView, so no merge runs and the rebuilt block takes
    // the same slot.
    allLayout.removeView(view);
    addImageViewAtIndexR(index, imagePath);

    view = allLayout.getChildAt(index);

    menuView = view.findViewById(R.id.editor_image_menu);
    // performClick on the fresh, unselected menu takes the open branch and reveals the action
    // buttons again.
    if (isSelected) menuView.performClick();
  }

  /**
   * Swaps this image with the nearest plain image above by rebuilding both slots. The current slot
   * gets the upper image's name at once; 100 ms later the upper slot gets this image and its menu
   * is opened, so the open menu follows the moved picture. Each rebuild records the names in
   * insertImages again.
   */
  public void orderUpImage(int index, String imagePath) {
    View upView = getPrevImage(index);

    if (upView != null) {
      DataImageView imageView = upView.findViewById(R.id.editor_imageView);

      View menuView = upView.findViewById(R.id.editor_image_menu);
      boolean isSelected = menuView.isSelected();
      // upIndex stays valid for the delayed step, because the first rebuild removes and adds at a
      // larger index.
      int upIndex = allLayout.indexOfChild(upView);
      String upImage = imageView.getImageName();

      View layout = allLayout.getChildAt(index);

      allLayout.removeView(layout);
      addImageViewAtIndexR(index, upImage);

      layout = allLayout.getChildAt(index);

      menuView = layout.findViewById(R.id.editor_image_menu);
      if (isSelected) menuView.performClick();

      new Handler().postDelayed(() -> {
        allLayout.removeView(upView);
        addImageViewAtIndexR(upIndex, imagePath);

        View cardLayout = allLayout.getChildAt(upIndex);
        View originView = cardLayout.findViewById(R.id.editor_image_menu);
        // The rebuilt block's menu starts unselected, so this click opens it.
        originView.performClick();
      }, 100);
    }
  }

  /**
   * Scans upward from startIndex - 1 to index 1 for a block tagged as a plain image; drawings are
   * passed over, and null means none is found.
   */
  private View getPrevImage(int startIndex) {
    int index = startIndex - 1;
    if (index >= 1) {
      for (int i = index; i >= 1; i--) {
        View view = allLayout.getChildAt(i);

        if (view instanceof RelativeLayout && view.getTag().equals("\u3014img\u3015")) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Mirror of orderUpImage toward the nearest plain image below. The first rebuild removes and
   * adds at the same index, so downIndex still points at the lower block when the delayed step
   * runs.
   */
  public void orderDownImage(int index, String imagePath) {
    View downView = getNextImage(index);

    if (downView != null) {
      DataImageView imageView = downView.findViewById(R.id.editor_imageView);

      View menuView = downView.findViewById(R.id.editor_image_menu);
      boolean isSelected = menuView.isSelected();
      int downIndex = allLayout.indexOfChild(downView);
      String downImage = imageView.getImageName();

      View layout = allLayout.getChildAt(index);

      allLayout.removeView(layout);
      addImageViewAtIndexR(index, downImage);

      layout = allLayout.getChildAt(index);

      menuView = layout.findViewById(R.id.editor_image_menu);
      if (isSelected) menuView.performClick();

      new Handler().postDelayed(() -> {
        allLayout.removeView(downView);
        addImageViewAtIndexR(downIndex, imagePath);

        View cardLayout = allLayout.getChildAt(downIndex);
        View originView = cardLayout.findViewById(R.id.editor_image_menu);
        originView.performClick();
      }, 100);
    }
  }

  /**
   * Scans downward from startIndex + 1 to the last block for a plain image; drawings are skipped,
   * and null means none is found.
   */
  private View getNextImage(int startIndex) {
    int index = startIndex + 1;
    if (index < allLayout.getChildCount()) {
      for (int i = index; i < allLayout.getChildCount(); i++) {
        View view = allLayout.getChildAt(i);

        if (view instanceof RelativeLayout && view.getTag().equals("\u3014img\u3015")) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Video batch with the same flow as insertImage, reusing imageIndex and imageArray for video
   * paths; the list needs at least one entry.
   */
  public void insertVideo(ArrayList<String> videoArray) {
    imageIndex = 0;
    imageArray = videoArray;
    insertVideo(videoArray.get(0));
  }

  /**
   * Splits the focused edit exactly as insertImage does and places the first video; nextVideoIndex
   * handles the rest of the batch.
   */
  private void insertVideo(String path) {
    areStopMonitor();
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      focusEditIndex = cursorIndex + 1;
      addVideoAtIndex(cursorIndex, path);

    } else {
      focusEditIndex = cursorIndex + 2;
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addVideoAtIndex(cursorIndex + 1, path);
    }

    nextVideoIndex();
  }

  /**
   * From the second entry of a batch on, an empty edit separates this video from a video block
   * directly above it.
   */
  private void addVideoAtIndex(int index, String path) {
    addVideoAtIndexR(index, path);
    if (imageIndex > 0) addEditTextPrevVideoIndex(index);
  }

  /**
   * Builds a video block. A path inside PathUtils.DIRECTORY_VIDEO counts as a saved video: its
   * name is the file name and its thumbnail is the same name with .jpg in the image directory,
   * taken from disk, else generated from the video, else downloaded from Google Drive. Any other
   * existing path is a new import: it gets a generated name and its frame is saved as the
   * thumbnail. Only a non-empty name goes into insertVideoNames.
   */
  private void addVideoAtIndexR(int index, String path) {
    FrameLayout videoLayout = (FrameLayout) inflater.inflate(R.layout.tagn_add_video, null);
    videoLayout.setTag("\u3014vid\u3015");

    CardView videoCardView = videoLayout.findViewById(R.id.video_cardView);

    float radius = isRoundedCorner ? 10.5F : 4;
    videoCardView.setRadius(Utils.dp2px(radius));

    JZVideoPlayerStandard videoplayer = videoLayout.findViewById(R.id.videoPlayer);
    videoplayer.enablePlayer();
    videoplayer.setUp(path, 0, "");

    File file = new File(path);
    String videoName = "";

    int videoWidth = getResources().getDisplayMetrics().widthPixels
        - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2;
    int videoHeight;

    // The parent path plus a separator must equal the directory string exactly for the video to
    // count as saved.
    if ((file.getParent() + File.separator).equals(PathUtils.DIRECTORY_VIDEO)) {
      videoplayer.setActivity(activity);

      videoName = file.getName();
      // The thumbnail shares the video's name with .jpg replacing .mp4; deleteUnusedVideos relies
      // on the same rule to remove both files together.
      String imageName = videoName.replace(".mp4", ".jpg");
      String imagePath = PathUtils.DIRECTORY_IMAGE + imageName;

      if (PathUtils.fileExists(imagePath)) {
        videoHeight = getBitmapHeight(imagePath, videoWidth);
        videoplayer.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));

        Utils.setImageGlide(
            Glide.with(getContext()),
            videoplayer.thumbImageView,
            imagePath,
            R.drawable.ic_empty_video
        );
      } else {
        if (file.exists()) {
          videoHeight = getVideoHeight(path, videoWidth);
          videoplayer.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));

          setVideoGlide(videoplayer.thumbImageView, path, imageName, videoWidth, videoHeight);

        } else {
          new GoogleDriveUtils.GDriveDownload(getContext(), imageName){
            @Override
            protected void onPostExecute(Boolean success) {
              if (!Utils.isValidActivity(con)) return;
              int videoHeight;
              // With no thumbnail available a 16:9 box is used, e.g. 562 high for width 1000.
              if (success) videoHeight = RichTextEditor.this.getBitmapHeight(imagePath, videoWidth);
              else videoHeight = videoWidth * 9 / 16;

              videoplayer.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));
              Utils.setImageGlide(
                  Glide.with(RichTextEditor.this.getContext()),
                  videoplayer.thumbImageView,
                  imagePath,
                  R.drawable.ic_empty_video
              );
            }
          }.execute();
        }
      }
    } else {
      if (file.exists()) {
        // The 1-based batch position is appended, so two files from one batch get different names,
        // _1 and _2, even when Utils.getTime() returns the same value for both.
        String suffix = "_" + (imageIndex + 1);
        videoName = Utils.getTime() + suffix + ".mp4";
        videoplayer.setActivity(activity);
        videoplayer.setVideoName(videoName);

        videoHeight = getVideoHeight(path, videoWidth);
        videoplayer.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));

        String imageName = videoName.replace(".mp4", ".jpg");
        // frame(15000000) asks Glide for the frame at that time in microseconds, 15 seconds in,
        // cropped to the block size. The bitmap is also saved under the .jpg name that the
        // saved-video branch loads next time.
        Glide.with(this)
            .asBitmap()
            .load(path)
            .apply(new RequestOptions()
                .frame(15000000)
                .override(videoWidth, videoHeight)
                .centerCrop()
                .error(R.drawable.ic_empty_video))
            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
            .into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                videoplayer.thumbImageView.setImageBitmap(bitmap);
                BitmapUtils.saveBitmap(bitmap, PathUtils.DIRECTORY_IMAGE + imageName);
              }

              @Override
              public void onLoadCleared(Drawable placeholder) { }
            });
      }
    }

    View menuView = videoLayout.findViewById(R.id.video_menu);
    // Two-step menu: the first tap selects it and shows a close icon; the second tap calls
    // JZVideoPlayer.goOnPlayOnPause and removes the block.
    menuView.setOnClickListener(v -> {
      lastFocusEdit.clearFocus();

      if (!menuView.isSelected()) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
        menuView.setBackgroundResource(R.drawable.ic_photo_close_s);
        menuView.setSelected(true);
        menuView.startAnimation(animation);

      } else {
        JZVideoPlayer.goOnPlayOnPause();
        removeChildView((FrameLayout) v.getParent());
      }
    });

    if (!TextUtils.isEmpty(videoName)) insertVideoNames.add(videoName);
    allLayout.addView(videoLayout, index);
  }

  /**
   * Adds an empty spacer edit at index when the block just above is a video; index 1 returns early
   * since the header is above it.
   */
  private void addEditTextPrevVideoIndex(int index) {
    if (index == 1) return;
    View preView = allLayout.getChildAt(index - 1);

    if (preView instanceof FrameLayout && preView.getTag().equals("\u3014vid\u3015")) {
      Editable editable = new SpannableStringBuilder("");
      addEditTextAtIndex(index, editable, 0);
    }
  }

  /**
   * Same finishing logic as nextImageIndex: once every path is placed, heights, monitoring and
   * focus are restored; otherwise the next path is added.
   */
  private void nextVideoIndex() {
    imageIndex++;

    if (imageIndex >= imageArray.size()) {
      editLayoutParams();
      areStartMonitor();
      for (int i = focusEditIndex; i < allLayout.getChildCount(); i++) {
        View view = allLayout.getChildAt(i);
        if (view instanceof AREditText) {
          lastFocusEdit = (AREditText) view;
          lastFocusEdit.requestFocus();
          lastFocusEdit.setSelection(0);
          break;
        }
      }
    } else {
      nextInsertVideo(imageArray.get(imageIndex));
    }
  }

  /**
   * Later videos go directly above lastFocusEdit, below the previous one, keeping the batch order.
   */
  private void nextInsertVideo(String path) {
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);
    addVideoAtIndex(cursorIndex, path);
    nextVideoIndex();
  }

  /**
   * Prepares a MediaPlayer synchronously just to read the video size, then scales it to
   * videoWidth; 1920 by 1080 at width 1000 gives 562. Any failure, including a zero video width,
   * falls back to 16:9. The player is reset and released in finally on both paths.
   */
  public int getVideoHeight(String path, int videoWidth) {
    MediaPlayer mediaPlayer = null;
    int videoHeight;

    try {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(activity, Uri.parse(path));
      mediaPlayer.prepare();

      videoHeight = mediaPlayer.getVideoHeight() * videoWidth / mediaPlayer.getVideoWidth();
    } catch (Exception e) {
      videoHeight = videoWidth * 9 / 16;
    } finally {
      if (mediaPlayer != null) {
        mediaPlayer.reset();
        mediaPlayer.release();
      }
    }
    return videoHeight;
  }

  /**
   * Places one YouTube block at the cursor, splitting the edit as insertImage does, then restores
   * heights and monitoring. Focus goes to lastFocusEdit at offset 0: the trailing half after a
   * split, or the untouched edit below the block otherwise.
   */
  public void insertYoutube(String url) {
    areStopMonitor();
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      focusEditIndex = cursorIndex + 1;
      addYoutubeAtIndex(cursorIndex, url);

    } else {
      focusEditIndex = cursorIndex + 2;
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addYoutubeAtIndex(cursorIndex + 1, url);
    }

    editLayoutParams();
    areStartMonitor();
    lastFocusEdit.requestFocus();
    lastFocusEdit.setSelection(0);
  }

  /**
   * User inserts autoplay, and an empty edit is added between this block and a YouTube block
   * directly above.
   */
  private void addYoutubeAtIndex(int index, String url) {
    addYoutubeAtIndexR(index, url, true);
    addEditTextPrevYoutubeIndex(index);
  }

  /**
   * Blocks rebuilt from saved data never autoplay.
   */
  private void addYouTubeAtIndexR(int index, String url) {
    addYoutubeAtIndexR(index, url, false);
  }

  /**
   * Builds a YouTube block. The card takes the URL and exposes the video id, whose thumbnail name
   * goes into insertYoutube on every build. With a connection, the player and overlay are sized,
   * the thumbnail is loaded from the YoutubeUtils URL and cached, and YoutubeDiaryPlayer wires the
   * player; without one, only the URL text is shown in place of the player.
   */
  private void addYoutubeAtIndexR(int index, String url, boolean autoPlay) {
    RelativeLayout youtubeLayout = (RelativeLayout) inflater.inflate(R.layout.tagn_add_youtube, null);
    youtubeLayout.setTag("\u3014you\u3015");

    DataCardView dataCardView = youtubeLayout.findViewById(R.id.youtube_cardView);

    float radius = isRoundedCorner ? 10.5F : 4;
    dataCardView.setRadius(Utils.dp2px(radius));
    dataCardView.setVideoUrl(url);
    insertYoutube.add(dataCardView.getVideoId() + ".jpg");

    YouTubePlayerView youTubePlayerView = youtubeLayout.findViewById(R.id.youtubePlayerView);
    View menuView = youtubeLayout.findViewById(R.id.youtube_menu);
    View overlayView = youtubeLayout.findViewById(R.id.overlay_view);

    if (YoutubeUtils.isYoutubeConnectionStatus(getContext())) {
      int layoutWidth, layoutHeight;

      overlayView.setVisibility(INVISIBLE);
      // Both views stay invisible until the thumbnail arrives; the overlay becomes visible in
      // onResourceReady.
      youTubePlayerView.setVisibility(INVISIBLE);

      boolean isShorts = url.contains("shorts/");
      if (isShorts) {
        // Shorts are portrait: full screen width is used as the height
        layoutHeight = Utils.SCREEN_WIDTH;
        layoutWidth = (int) (layoutHeight * 9 / 16.0);
      } else {
        // Regular videos use the block width at 16:9; with a 1080-pixel screen and 40-pixel
        // margins that is 1000 by 562. The Shorts branch above gives 1080 high and 607 wide on the
        // same screen.
        layoutWidth = Utils.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2;
        layoutHeight = (int) (layoutWidth * 9 / 16.0);
      }

      // A Shorts box is narrower than the block, so the card wraps its content and is centred
      // horizontally.
      if (isShorts) {
        RelativeLayout.LayoutParams dataCardParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dataCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dataCardView.setLayoutParams(dataCardParams);
      }

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
      youTubePlayerView.setLayoutParams(layoutParams);
      overlayView.setLayoutParams(layoutParams);

      Glide.with(this)
          .asBitmap()
          .load(YoutubeUtils.getYoutubeUrl(PathUtils.DIRECTORY_YOUTUBE, dataCardView.getVideoId()))
          .apply(new RequestOptions()
              .override(layoutWidth, layoutHeight)
              .error(R.drawable.rectangle_trans)
              .centerCrop())
          .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
          .listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
              return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
              return false;
            }
          })
          .into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
              BitmapDrawable backgroundDrawable = new BitmapDrawable(RichTextEditor.this.getResources(), bitmap);
              overlayView.setBackground(backgroundDrawable);
              overlayView.setVisibility(VISIBLE);

              String youtubeImagePath = PathUtils.DIRECTORY_YOUTUBE + dataCardView.getVideoId() + ".jpg";
              // The thumbnail is written only when no file exists for this video id, at quality
              // 100.
              if (!PathUtils.fileExists(youtubeImagePath)) {
                BitmapUtils.saveBitmap(bitmap, youtubeImagePath, 100);
              }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) { }
          });

      // autoPlay is passed through, so a user insert can start playing while a restored block does
      // not.
      YoutubeDiaryPlayer youtubeDiaryPlayer = new YoutubeDiaryPlayer(
          activity, dataCardView, menuView, overlayView, youTubePlayerView, autoPlay);
      youtubeDiaryPlayer.setup();
    } else {
      TextView emptyView = youtubeLayout.findViewById(R.id.youtube_emptyView);
      youTubePlayerView.setVisibility(GONE);
      emptyView.setVisibility(VISIBLE);
      emptyView.setText(url);
    }

    // The overlay plays only once the card holds a player; before that a toast is shown.
    overlayView.setOnClickListener(v -> {
      if (dataCardView.youtubePlayer != null) {
        dataCardView.youtubePlayer.play();
      } else {
        Utils.showToast(activity, activity.getString(R.string.map_24));
      }
    });

    // Two-step menu as for images: the first tap selects it and swaps in a close icon, the second
    // removes the block.
    menuView.setOnClickListener(v -> {
      lastFocusEdit.clearFocus();

      if (!menuView.isSelected()) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
        menuView.setBackgroundResource(R.drawable.ic_photo_close_s);
        menuView.setSelected(true);
        menuView.startAnimation(animation);

      } else {
        removeChildView((RelativeLayout) v.getParent());
      }
    });

    allLayout.addView(youtubeLayout, index);
  }

  /**
   * Adds an empty spacer edit at index when the block just above is a YouTube block; index 1
   * returns early.
   */
  private void addEditTextPrevYoutubeIndex(int index) {
    if (index == 1) return;
    View preView = allLayout.getChildAt(index - 1);

    if (preView instanceof RelativeLayout && preView.getTag().equals("\u3014you\u3015")) {
      Editable editable = new SpannableStringBuilder("");
      addEditTextAtIndex(index, editable, 0);
    }
  }

  /**
   * Places one audio block at the cursor with the same split rule as insertImage, without batching
   * or spacers, then focuses lastFocusEdit at offset 0.
   */
  public void insertAudio(String fileName) {
    areStopMonitor();
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      addAudioViewAtIndex(cursorIndex, fileName);

    } else {
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addAudioViewAtIndex(cursorIndex + 1, fileName);
    }

    editLayoutParams();
    areStartMonitor();
    lastFocusEdit.requestFocus();
    lastFocusEdit.setSelection(0);
  }

  private void addAudioViewAtIndex(int index, String fileName) {
    addAudioViewAtIndexR(index, fileName);
  }

  /**
   * Builds an audio block for a file name, hands the name to AudioPlayback with 0 as the last
   * argument, and records it in insertAudios. Its menu is two-step; the second tap removes the
   * block, after a confirmation dialog when the note_file preference is on.
   */
  private void addAudioViewAtIndexR(int index, final String fileName) {
    FrameLayout audioLayout = (FrameLayout) inflater.inflate(R.layout.tagn_add_audioview, null);
    audioLayout.setTag("\u3014rec\u3015");

    ImageView menuImageView = audioLayout.findViewById(R.id.audio_menu);
    menuImageView.setOnClickListener(v -> {
      if (!menuImageView.isSelected()) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
        menuImageView.setImageResource(R.drawable.ic_audio_close);
        menuImageView.setSelected(true);
        menuImageView.startAnimation(animation);

      } else {
        if (Utils.pref.getBoolean("note_file", false)) {
          final CustomDialog dialog = new CustomDialog(activity, null,
              activity.getString(R.string.ss_056),
              activity.getString(R.string.dialog_05),
              activity.getString(R.string.dialog_01));

          dialog.setLeftClickListener(v1 -> {
            removeChildView((FrameLayout) v.getParent());
            dialog.dismiss();
          });
          dialog.show();
        } else {
          removeChildView((FrameLayout) v.getParent());
        }
      }
    });

    AudioPlayback audioPlayback = audioLayout.findViewById(R.id.audioPlayback);
    audioPlayback.initAudioPlayback(activity, fileName, 0);

    insertAudios.add(fileName);
    allLayout.addView(audioLayout, index);
  }

  /**
   * Attachment batch with the same flow as insertImage, reusing imageIndex and imageArray; the
   * list needs at least one entry.
   */
  public void insertFile(ArrayList<String> fileArray) {
    imageIndex = 0;
    imageArray = fileArray;
    insertFile(fileArray.get(0));
  }

  /**
   * Splits the focused edit like insertImage and places the first attachment; nextFileIndex adds
   * the rest.
   */
  private void insertFile(String fileName) {
    areStopMonitor();
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      focusEditIndex = cursorIndex + 1;
      addFileAtIndex(cursorIndex, fileName);

    } else {
      focusEditIndex = cursorIndex + 2;
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addFileAtIndex(cursorIndex + 1, fileName);
    }

    nextFileIndex();
  }

  private void addFileAtIndex(int index, String fileName) {
    addFileAtIndexR(index, fileName);
  }

  /**
   * Builds an attachment block. The file name is kept as the name view's tag, which the download
   * updaters and buildEditData match against. The size reads --MB until the file exists under
   * PathUtils.DIRECTORY_FILE.
   */
  private void addFileAtIndexR(final int index, final String savedFileName) {
    FrameLayout fileLayout = (FrameLayout) inflater.inflate(R.layout.tagn_add_file, null);
    fileLayout.setTag("\u3014fil\u3015");

    RelativeLayout fileView = fileLayout.findViewById(R.id.file_view);
    TextView fileNameView = fileLayout.findViewById(R.id.file_name);
    TextView sizeView = fileLayout.findViewById(R.id.file_size);
    TextView downloadView = fileLayout.findViewById(R.id.file_download);

    ImageView menuImageView = fileLayout.findViewById(R.id.file_menu);
    fileNameView.setTag(savedFileName);

    File mFile = new File(PathUtils.DIRECTORY_FILE + savedFileName);
    fileNameView.setText(savedFileName);
    sizeView.setText(mFile.exists() ? FileSizeUtil.getAutoFileOrFilesSize(mFile) : "--MB");

    // A download already running for this name shows its progress label right away.
    if (Utils.isRunningDownload(savedFileName)) {
      downloadView.setVisibility(VISIBLE);
    }

    // A tap during a running download only shows a toast. A missing or empty file starts a Google
    // Drive download with type 9994, the type the download updaters match for attachment blocks,
    // or shows a toast when sync is off. An existing file opens through the host activity and
    // hides the progress label.
    fileView.setOnClickListener(v -> {
      if (Utils.isRunningDownload(savedFileName)) {
        Utils.showToast(activity, activity.getString(R.string.ss_020));
        return;
      }

      if (!mFile.exists() || mFile.length() <= 0) {
        if (Utils.isSyncGoogleDrive()) {
          new DownloadGDrive(activity, downloadView, savedFileName, 9994)
              .launchSyncDiaryGDrive();
        } else {
          Utils.showToast(activity, activity.getString(R.string.memo_126));
        }
      } else {
        ((TagNAddActivity) getContext()).fileItemClick(fileLayout, fileView, menuImageView, savedFileName);
        downloadView.setVisibility(GONE);
      }
    });

    // The second tap removes the block, first calling removeAudio on an AudioPlayback attached
    // directly to it, if there is one.
    menuImageView.setOnClickListener(v -> {
      if (!menuImageView.isSelected()) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.photo_fade_in);
        menuImageView.setImageResource(R.drawable.ic_audio_close);
        menuImageView.setSelected(true);
        menuImageView.startAnimation(animation);

      } else {
        FrameLayout parentView = (FrameLayout) v.getParent();
        AudioPlayback audioPlayback = getChildAudioPlayback(parentView);
        if (audioPlayback != null) audioPlayback.removeAudio();

        removeChildView(parentView);
      }
    });

    // Recorded before the block is added, as for every other media kind.
    insertFiles.add(savedFileName);
    allLayout.addView(fileLayout, index);
  }

  private void addEditTextPrevFileIndex(int index) {
    if (index == 1) return;
    View preView = allLayout.getChildAt(index - 1);

    if (preView instanceof RelativeLayout && preView.getTag().equals("\u3014img\u3015")) {
      Editable editable = new SpannableStringBuilder("");
      addEditTextAtIndex(index, editable, 0);
    }
  }

  /**
   * Same finishing logic as nextImageIndex, applied to attachment batches.
   */
  private void nextFileIndex() {
    imageIndex++;

    if (imageIndex >= imageArray.size()) {
      editLayoutParams();
      areStartMonitor();
      for (int i = focusEditIndex; i < allLayout.getChildCount(); i++) {
        View view = allLayout.getChildAt(i);
        if (view instanceof AREditText) {
          lastFocusEdit = (AREditText) view;
          lastFocusEdit.requestFocus();
          lastFocusEdit.setSelection(0);
          break;
        }
      }
    } else {
      nextInsertFile(imageArray.get(imageIndex));
    }
  }

  /**
   * Later attachments go directly above lastFocusEdit, keeping the batch order; no spacer edits
   * are added between them.
   */
  private void nextInsertFile(String fileName) {
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);
    addFileAtIndex(cursorIndex, fileName);
    nextFileIndex();
  }

  /**
   * Places one map block at the cursor with the same split rule as insertImage, then focuses
   * lastFocusEdit at offset 0.
   */
  public void insertLocation(String locationStr) {
    areStopMonitor();
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      addMapLocationAtIndex(cursorIndex, locationStr);

    } else {
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addMapLocationAtIndex(cursorIndex + 1, locationStr);
    }

    editLayoutParams();
    areStartMonitor();
    lastFocusEdit.requestFocus();
    lastFocusEdit.setSelection(0);
  }

  private void addMapLocationAtIndex(int index, String locationStr) {
    addMapLocationAtIndexR(index, locationStr);
  }

  /**
   * Builds a map block from one of two string forms. A newly picked location holds address,
   * latitude and longitude joined by a marker; a saved one adds the snapshot name and map size
   * after separators. A new location fetches a static image from the Google Maps API when the
   * IS_MAP preference is on and there is a Wi-Fi or mobile connection, then saves it; a saved one
   * loads its snapshot from disk or Google Drive. Failures fall back to emptyMap.
   */
  private void addMapLocationAtIndexR(int index, String locationStr) {
    RelativeLayout mapLayout = (RelativeLayout) inflater.inflate(R.layout.tagn_add_map, null);
    mapLayout.setTag("\u3014map\u3015");

    CardView mapCardView = mapLayout.findViewById(R.id.map_cardView);

    float radius = isRoundedCorner ? 10.5F : 4;
    mapCardView.setRadius(Utils.dp2px(radius));

    DataMapView mapImageView = mapLayout.findViewById(R.id.map_snapshot);
    int mapWidth = getResources().getDisplayMetrics().widthPixels
        - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2;

    String[] geo = new String[3];
    String address, latitude, longitude;
    String mapPath;
    int mapSize;
    // The separator appears only in the saved form, so its presence picks the branch.
    boolean isFile = locationStr.contains("\u2015");
    if (isFile) {
      // The saved form splits into location text, snapshot name and size; the location text is
      // split again into address, latitude and longitude.
      geo = locationStr.split("\u2015");
      address = geo[0].split("\u3014%\u3015")[0];
      latitude = geo[0].split("\u3014%\u3015")[1];
      longitude = geo[0].split("\u3014%\u3015")[2];
      mapSize = Integer.parseInt(geo[2]);
      mapImageView.setLocationStr(geo[0]);
    } else {
      address = locationStr.split("\u3014%\u3015")[0];
      latitude = locationStr.split("\u3014%\u3015")[1];
      longitude = locationStr.split("\u3014%\u3015")[2];
      // New locations take their size from the map_size preference, 16 when unset.
      mapSize = Utils.pref.getInt("map_size", 16);
      mapImageView.setLocationStr(locationStr);
    }
    mapImageView.setMapSize(mapSize);

    TextView addressView = mapLayout.findViewById(R.id.map_address);
    addressView.setText(address);

    int mapHeight;
    // Size 16 gives a 9/16 box, e.g. 562 high for width 1000; any other size divides the width by
    // it, e.g. 500 for size 2.
    if (mapSize == 16) {
      mapHeight = mapWidth * 9 / mapSize;
    } else {
      mapHeight = mapWidth * 1 / mapSize;
    }

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mapWidth, mapHeight);
    mapImageView.setLayoutParams(layoutParams);

    if (isFile) {
      mapPath = geo[1];
      // Only names ending in _m.jpg are treated as snapshots; anything else, including the null
      // written by emptyMap, shows the empty map.
      if (mapPath.endsWith("_m.jpg")) {
        if (PathUtils.fileExists(PathUtils.DIRECTORY_IMAGE + mapPath)) {
          Utils.setImageGlide(
              Glide.with(getContext()),
              mapImageView,
              PathUtils.DIRECTORY_IMAGE + mapPath,
              R.drawable.rounded_map,
              mapWidth, mapHeight
          );
          mapImageView.setMapPath(mapPath);
          insertImages.add(mapPath);
        } else {
          new GoogleDriveUtils.GDriveDownload(getContext(), mapPath){
            @Override
            protected void onPostExecute(Boolean success) {
              if (!Utils.isValidActivity(con)) return;
              if (success) {
                Utils.setImageGlide(
                    Glide.with(RichTextEditor.this.getContext()),
                    mapImageView,
                    PathUtils.DIRECTORY_IMAGE + mapPath,
                    R.drawable.rounded_map,
                    mapWidth, mapHeight
                );
              } else {
                RichTextEditor.this.emptyMap(mapImageView, addressView, mapWidth);
              }
            }
          }.execute();
        }
      } else {
        emptyMap(mapImageView, addressView, mapWidth);
      }

    } else {
      if (Utils.pref.getBoolean("IS_MAP", true)) {
        int status = NetworkUtils.getConnectivityStatus(getContext());
        if (status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) {
          // The requested image size matches the block exactly, and the marker sits at the given
          // latitude and longitude.
          String url = "https://maps.google.com/maps/api/staticmap?size=" + mapWidth + "x" + mapHeight
              + "&markers=size:mid%7Ccolor:red%7C"
              + latitude + "," + longitude + "&key=" + Utils.google_api_key;

          Glide.with(getContext())
              .asBitmap()
              .load(url)
              .apply(new RequestOptions()
                  .override(mapWidth, mapHeight)
                  .placeholder(R.drawable.rectangle_trans)
                  .error(R.drawable.rounded_map))
              .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                  mapImageView.setImageBitmap(resource);
                  // The snapshot gets a name from Utils.getTime() ending in _m.jpg, is recorded in
                  // the view and in insertImages, and is written at quality 100.
                  String path = Utils.getTime() + "_m.jpg";
                  mapImageView.setMapPath(path);
                  insertImages.add(path);

                  BitmapUtils.saveBitmap(resource, PathUtils.DIRECTORY_IMAGE + path, 100);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) { }
              });
        } else {
          Utils.showToast(activity, activity.getString(R.string.sync_15));
          emptyMap(mapImageView, addressView, mapWidth);
        }
      } else {
        emptyMap(mapImageView, addressView, mapWidth);
      }
    }

    mapImageView.setOnClickListener(v -> ((TagNAddActivity) getContext()).mapItemClick(mapImageView.getLocationStr()));

    View menuView = mapLayout.findViewById(R.id.map_menu);
    // Records this block's index in mapIndex and hands the activity the full saved form, location,
    // snapshot and size joined by separators; the update and remove methods then act on mapIndex.
    menuView.setOnClickListener(v -> {
      mapIndex = allLayout.indexOfChild(mapLayout);
      ((TagNAddActivity) activity).editLocation(mapImageView.getLocationStr() + "\u2015" +
          mapImageView.getMapPath() + "\u2015" + mapImageView.getMapSize());
    });

    allLayout.addView(mapLayout, index);
  }

  /**
   * Shows a placeholder of fixed dimen_72 height and stores the literal string null as the
   * snapshot name in both the view and insertImages, so the saved form still has three parts.
   */
  public void emptyMap(DataMapView mapImageView, TextView addressView, int mapWidth) {
    int mapHeight = getResources().getDimensionPixelSize(R.dimen.dimen_72);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mapWidth, mapHeight);
    mapImageView.setLayoutParams(layoutParams);
    mapImageView.setBackgroundResource(R.drawable.rounded_map);
    addressView.setBackgroundResource(0);
    mapImageView.setMapPath("null");
    insertImages.add("null");
  }

  /**
   * Replaces the map block at mapIndex with one built from the new string; nothing happens if that
   * index no longer holds a map block. The removal goes through removeChildView, which skips the
   * request while a transition is running.
   */
  public void updateLocation(String locationStr) {
    View view = allLayout.getChildAt(mapIndex);
    if (view instanceof RelativeLayout && view.getTag().equals("\u3014map\u3015")) {
      areStopMonitor();
      removeChildView((RelativeLayout) view);
      addMapLocationAtIndexR(mapIndex, locationStr);
      areStartMonitor();
    }
  }

  /**
   * Changes only the address: the location string is rebuilt from the new address plus the old
   * latitude and longitude, and the snapshot is kept.
   */
  public void updateAddress(String address) {
    View view = allLayout.getChildAt(mapIndex);
    if (view instanceof RelativeLayout && view.getTag().equals("\u3014map\u3015")) {
      RelativeLayout mapLayout = (RelativeLayout) view;

      TextView addressView = mapLayout.findViewById(R.id.map_address);
      addressView.setText(address);

      DataMapView mapImageView = mapLayout.findViewById(R.id.map_snapshot);
      String[] str = mapImageView.getLocationStr().split("\u3014%\u3015");
      mapImageView.setLocationStr(address + "\u3014%\u3015" + str[1] + "\u3014%\u3015" + str[2]);
    }
  }

  /**
   * Removes the map block at mapIndex through removeChildView, so the neighbouring edits merge
   * once the animation ends.
   */
  public void removeLocation() {
    View view = allLayout.getChildAt(mapIndex);
    if (view instanceof RelativeLayout && view.getTag().equals("\u3014map\u3015")) {
      removeChildView((RelativeLayout) view);
    }
  }

  /**
   * Sends download progress to the first matching block and stops there: type 9993 goes to a video
   * player with that name, 9992 to an audio block, 9994 to an attachment block. Only FrameLayout
   * blocks are checked, since those three kinds are built from FrameLayouts.
   */
  public void updateDownloadFile(String fileName, int progress, int type) {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (type == 9993) {
          if (view.getTag().equals("\u3014vid\u3015")) {
            JZVideoPlayerStandard videoPlayer = view.findViewById(R.id.videoPlayer);
            if (fileName.equals(videoPlayer.getVideoName())) {
              videoPlayer.setDownloadText(progress);
              break;
            }
          }
        } else if (type == 9992) {
          if (view.getTag().equals("\u3014rec\u3015")) {
            AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
            if (fileName.equals(audioPlayback.getAudioName())) {
              audioPlayback.onUpdateDownload(progress);
              break;
            }
          }
        } else if (type == 9994) {
          if (view.getTag().equals("\u3014fil\u3015")) {
            TextView fileView = view.findViewById(R.id.file_name);
            if (fileName.equals(fileView.getTag())) {
              TextView downloadView = view.findViewById(R.id.file_download);
              // ss_028 is used as a format string filled with the progress value.
              downloadView.setText(String.format(getContext().getString(R.string.ss_028), progress));
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Marks the matching block as finished. A video whose file now exists is set up in full: sized
   * with getVideoHeight, enabled, bound to its path and given a thumbnail frame. An audio block
   * gets onUpdateDownload(1000); an attachment block gets its real size.
   */
  public void completeDownloadFile(String fileName, int type) {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (type == 9993) {
          if (view.getTag().equals("\u3014vid\u3015")) {
            JZVideoPlayerStandard videoPlayer = view.findViewById(R.id.videoPlayer);
            if (fileName.equals(videoPlayer.getVideoName())) {
              videoPlayer.setDownloadText(getContext().getString(R.string.ss_030));
              String path = PathUtils.DIRECTORY_VIDEO + fileName;

              File videoFile = new File(path);
              if (videoFile.exists()) {
                int videoWidth = getResources().getDisplayMetrics().widthPixels
                    - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2;
                int videoHeight = getVideoHeight(path, videoWidth);
                videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));

                videoPlayer.enablePlayer();
                videoPlayer.setUp(path, 0, "");
                videoPlayer.setActivity(activity);

                String imageName = fileName.replace(".mp4", ".jpg");
                Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .apply(new RequestOptions()
                        .frame(15000000)
                        .override(videoWidth, videoHeight)
                        .centerCrop()
                        .error(R.drawable.ic_empty_video))
                    .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                    .into(new CustomTarget<Bitmap>() {
                      @Override
                      public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        videoPlayer.thumbImageView.setImageBitmap(bitmap);
                        BitmapUtils.saveBitmap(bitmap, PathUtils.DIRECTORY_IMAGE + imageName);
                      }

                      @Override
                      public void onLoadCleared(Drawable placeholder) { }
                    });
              }
              // The loop stops at the first video with this name, even when its file is still
              // missing.
              break;
            }
          }
        } else if (type == 9992) {
          if (view.getTag().equals("\u3014rec\u3015")) {
            AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
            if (fileName.equals(audioPlayback.getAudioName())) {
              audioPlayback.onUpdateDownload(1000);
              break;
            }
          }
        } else if (type == 9994) {
          if (view.getTag().equals("\u3014fil\u3015")) {
            TextView fileView = view.findViewById(R.id.file_name);
            if (fileName.equals(fileView.getTag())) {
              TextView downloadView = view.findViewById(R.id.file_download);
              downloadView.setText(activity.getString(R.string.ss_030));

              File mFile = new File(PathUtils.DIRECTORY_FILE, fileName);
              if (mFile.exists()) {
                TextView sizeView = view.findViewById(R.id.file_size);
                sizeView.setText(FileSizeUtil.getAutoFileOrFilesSize(mFile));
              }
              break;
            }
          }
        }
      }
    }
  }

  /**
   * If a checklist already has focus, the editor-enter action is applied to its focused item and
   * nothing new is inserted. Otherwise the focused edit is split as for other blocks; when nothing
   * precedes the cursor and the block above is a checklist, an empty item is appended to it
   * instead of adding a second checklist.
   */
  public void insertCheckList() {
    areStopMonitor();
    boolean isChecklistViewFocused = ifInsertChecklistViewHasFocus();

    if (!isChecklistViewFocused) {
      Editable lastEditStr = lastFocusEdit.getEditableText();
      int start = lastFocusEdit.getSelectionStart();
      Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
      int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

      if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
        View preCheckListView = allLayout.getChildAt(cursorIndex - 1);
        if (preCheckListView instanceof CheckListView) {
          CheckListView checkListView = (CheckListView) preCheckListView;
          checkListView.addItem("");
        } else {
          addCheckListAtIndex(cursorIndex);
        }

      } else {
        lastFocusEdit.setText(localEditStr);
        Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
        addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
        addCheckListAtIndex(cursorIndex + 1);
      }
    }
    editLayoutParams();
    areStartMonitor();
  }

  /**
   * New checklists start in edit mode. A null from createChecklist leaves the layout unchanged.
   */
  private void addCheckListAtIndex(int index) {
    CheckListView checkListView = createChecklist();
    if (checkListView != null) {
      checkListView.setTag("\u3014che\u3015");
      checkListView.setEditMode(true);
      allLayout.addView(checkListView, index);
    }
  }

  /**
   * Restored checklists are tagged but keep whatever edit mode the manager gave them.
   */
  private void addCheckListAtIndexR(int index, final String checkList) {
    CheckListView checkListView = restoreChecklist(checkList);
    if (checkListView != null) {
      checkListView.setTag("\u3014che\u3015");
      allLayout.addView(checkListView, index);
    }
  }

  /**
   * Sets up a ChecklistManager with the checked_items_behavior preference parsed as an int, 0 when
   * unset. Any exception, including a non-numeric value, is printed and returns null.
   */
  private CheckListView createChecklist() {
    try {
      ChecklistManager manager = new ChecklistManager(activity, this);
      manager.moveCheckedOnBottom(Integer.parseInt(
          Utils.pref.getString("checked_items_behavior",
              String.valueOf(0))));
      return manager.createCheckListView();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same setup as createChecklist, but the list is rebuilt from saved text; any failure returns
   * null and the fragment is dropped.
   */
  private CheckListView restoreChecklist(final String savedJSON) {
    try {
      ChecklistManager manager = new ChecklistManager(activity, this);
      manager.moveCheckedOnBottom(Integer.parseInt(
          Utils.pref.getString("checked_items_behavior",
              String.valueOf(0))));
      return manager.convert(savedJSON);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns an empty string when conversion throws, so a failing checklist serializes as an empty
   * fragment.
   */
  private String convertChecklist(ChecklistManager manager, CheckListView checkListView) {
    String convertedText = "";
    try {
      convertedText = manager.convertChecklist(checkListView);
    } catch (Exception ignored) { }
    return convertedText;
  }

  /**
   * Plain-text form used by itemNoteString, with the same empty fallback on failure.
   */
  private String convertChecklistString(ChecklistManager manager, CheckListView checkListView) {
    String convertedText = "";
    try {
      convertedText = manager.convertChecklistString(checkListView);
    } catch (Exception ignored) { }
    return convertedText;
  }

  /**
   * Finds the first checklist holding focus, applies the editor-enter action to its focused item
   * and returns true; false when no checklist has focus.
   */
  public boolean ifInsertChecklistViewHasFocus() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);
      if (view instanceof CheckListView) {
        CheckListView checkListView = (CheckListView) view;
        if (checkListView.hasFocus()) {
          ChecklistManager manager = checkListView.getManager();
          checkListView.editorActionEnter(manager.getFocusedItemView());
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Moves focus out of a focused checklist into the edit after it, so the following insert splits
   * that edit.
   */
  public void ifChecklistViewHasFocus() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);
      if (view instanceof CheckListView) {
        CheckListView checkListView = (CheckListView) view;
        if (checkListView.hasFocus()) {
          nextFocusEdit(checkListView);
          break;
        }
      }
    }
  }

  /**
   * Focuses the edit directly after the checklist, creating an empty one there when the next block
   * is not an edit; a null checklist does nothing.
   */
  public void nextFocusEdit(CheckListView checkListView) {
    if (checkListView == null) return;
    int index = allLayout.indexOfChild(checkListView);
    View view = allLayout.getChildAt(index + 1);

    AREditText nextEditText;
    if (view instanceof AREditText) {
      nextEditText = (AREditText) view;
    } else {
      nextEditText = createEditText();
      nextEditText.setText(new SpannableStringBuilder(""));
      allLayout.addView(nextEditText, index + 1);
    }

    nextEditText.requestFocus();
    nextEditText.setSelection(0);
    lastFocusEdit = nextEditText;
  }

  /**
   * Walks down to the first edit below the checklist and focuses its start; if there is none,
   * focus is left alone.
   */
  public void nextFocusView(CheckListView checkListView) {
    int index = allLayout.indexOfChild(checkListView);
    int nextIndex = index + 1;

    while (nextIndex < allLayout.getChildCount()) {
      View view = allLayout.getChildAt(nextIndex);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        aredit.requestFocus();
        aredit.setSelection(0);
        lastFocusEdit = aredit;
        break;
      } else {
        nextIndex += 1;
      }
    }
  }

  /**
   * Walks up, stopping before the header, to the nearest edit and puts the cursor at its end; if
   * there is none, focus is left alone.
   */
  public void prevFocusView(CheckListView checkListView) {
    int index = allLayout.indexOfChild(checkListView);
    int preIndex = index - 1;

    while (preIndex >= 1) {
      View view = allLayout.getChildAt(preIndex);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        aredit.requestFocus();
        aredit.setSelection(aredit.length());
        lastFocusEdit = aredit;
        break;
      } else {
        preIndex -= 1;
      }
    }
  }

  /**
   * Keeps at most one reminder: any existing one is removed, the new one goes to index 1 just
   * below the header, and focus returns to lastFocusEdit at offset 0.
   */
  public void insertReminder(final String remindDate) {
    areStopMonitor();
    removeReminder();
    addReminderAtIndexR(remindDate);
    editLayoutParams();
    areStartMonitor();
    lastFocusEdit.requestFocus();
    lastFocusEdit.setSelection(0);
  }

  /**
   * Removes the reminder without animation, so no merge runs for it.
   */
  public void removeReminder() {
    int index;
    if ((index = getReminderIndex()) != -1) {
      View view = allLayout.getChildAt(index);
      allLayout.setLayoutTransition(null);
      allLayout.removeView(view);
      allLayout.setLayoutTransition(mTransitioner);
    }
  }

  /**
   * The date-time string is kept as the inner view's tag, which buildEditData writes out. A tap
   * records the block index in timeViewIndex and opens the activity's reminder menu.
   */
  private void addReminderAtIndexR(String dateTime) {
    LinearLayout reminderLayout = (LinearLayout) inflater.inflate(R.layout.tagn_add_reminder, null);
    reminderLayout.setTag("\u3014rem\u3015");

    LinearLayout reminderView = reminderLayout.findViewById(R.id.reminder_view);
    reminderView.setTag(dateTime);
    reminderView.setOnClickListener(v -> {
      timeViewIndex = allLayout.indexOfChild(reminderLayout);
      ((TagNAddActivity) getContext()).menuReminder();
    });

    setTextReminderView(reminderLayout, dateTime);
    allLayout.addView(reminderLayout, 1);
  }

  /**
   * Shows the date formatted by DateUtils.format10 and a day-difference label, and colours text
   * and icon with the accent colour while the reminder is ahead, grey once it has passed.
   */
  private void setTextReminderView(LinearLayout reminderLayout, String dateTime) {
    TextView reminderText = reminderLayout.findViewById(R.id.reminder_textView);
    String dateStr = DateUtils.format10(dateTime, ".");
    reminderText.setText(dateStr);

    TextView reminderDiffDays = reminderLayout.findViewById(R.id.reminder_diffDays);
    int diffDays = diffInDays(dateTime);
    String diffStr;

    // diffInDays is today minus the reminder day, so two days ago shows +2, three days ahead shows
    // -3, and the same day shows Today; a parse failure's 999 shows +999.
    if (diffDays >= 1) diffStr = "+" + diffDays;
    else if (diffDays == 0) diffStr = "Today";
    else diffStr = "" + diffDays;
    reminderDiffDays.setText(diffStr);

    int textColor;
    if (isAfterReminder(dateTime)) {
      textColor = R.color.colorAccent;
    } else {
      textColor = R.color.grey_02;
    }
    reminderText.setTextColor(ContextCompat.getColor(getContext(), textColor));
    reminderDiffDays.setTextColor(ContextCompat.getColor(getContext(), textColor));

    ImageView reminderImageView = reminderLayout.findViewById(R.id.reminder_imageView);
    reminderImageView.setColorFilter(
        ContextCompat.getColor(getContext(), textColor),
        PorterDuff.Mode.SRC_IN
    );
  }

  /**
   * Compares calendar days only: the part before the first whitespace is parsed as yyyy-MM-dd, and
   * today is cut to midnight by formatting and reparsing. Rounding the millisecond gap over
   * 86400000 lets a 23- or 25-hour day across a daylight-saving change still count as one.
   */
  private int diffInDays(String dateTime) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String[] str = dateTime.split("\\s+");
    int diff;

    try {
      Date today = format.parse(format.format(new Date()));
      Date remindDay = format.parse(str[0]);
      long diffInMillis = today.getTime() - remindDay.getTime();
      diff = (int) Math.round(diffInMillis / 86400000.0);

    } catch (ParseException e) {
      return 999;
    }
    return diff;
  }

  /**
   * True when the yyyy-MM-dd HH:mm value lies after now; unparsable input also returns true, which
   * keeps the accent colour.
   */
  private boolean isAfterReminder(String dateTime) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    boolean isAfter;

    try {
      Date nowDate = new Date();
      Date remindDateTime = format.parse(dateTime);
      isAfter = remindDateTime.after(nowDate);

    } catch (Exception e) {
      return true;
    }
    return isAfter;
  }

  /**
   * Index of the first LinearLayout block tagged as a reminder, or -1 when there is none.
   */
  public int getReminderIndex() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof LinearLayout && view.getTag().equals("\u3014rem\u3015")) {
        return i;
      }
    }
    return -1;
  }

  public void insertLink(String title, String url) {
    if (TextUtils.isEmpty(url)) return;
    if (TextUtils.isEmpty(title)) title = url;
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }

    ifChecklistViewHasFocus();
    Editable editable = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    int end = lastFocusEdit.getSelectionEnd();

    if (start == end) {
      editable.insert(start, title + "\u200B");
      end = start + title.length();
    }

    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link.
    editable.setSpan(new AreUrlSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    lastFocusEdit.requestFocus();
    lastFocusEdit.setSelection(end);
  }

  /**
   * Installs CustomMovementMethod only when the edit does not already use it; viewMode calls this
   * for every edit.
   */
  private void initMovementMethod(AREditText are_EditText) {
    MovementMethod movementMethod = are_EditText.getMovementMethod();
    if (!(movementMethod instanceof CustomMovementMethod)) {
      are_EditText.setMovementMethod(CustomMovementMethod.getInstance());
    }
  }

  /**
   * Places one time block at the cursor with the same split rule as insertImage, then focuses
   * lastFocusEdit at offset 0.
   */
  public void insertTimeView(String time, String color) {
    areStopMonitor();
    ifChecklistViewHasFocus();

    Editable lastEditStr = lastFocusEdit.getEditableText();
    int start = lastFocusEdit.getSelectionStart();
    Editable localEditStr = rtrim(lastEditStr.subSequence(0, start));
    int cursorIndex = allLayout.indexOfChild(lastFocusEdit);

    if (lastEditStr.length() == 0 || localEditStr.length() == 0) {
      addTimeViewAtIndex(cursorIndex, time, color);

    } else {
      lastFocusEdit.setText(localEditStr);
      Editable editStr2 = ltrim(lastEditStr.subSequence(start, lastEditStr.length()));
      addEditTextAtIndex(cursorIndex + 1, editStr2, 1);
      addTimeViewAtIndex(cursorIndex + 1, time, color);
    }

    editLayoutParams();
    areStartMonitor();
    lastFocusEdit.requestFocus();
    lastFocusEdit.setSelection(0);
  }

  private void addTimeViewAtIndex(int index, String time, String color) {
    addTimeViewAtIndexR(index, time, color);
  }

  /**
   * A time block gets no marker tag; setTextTimeView stores time and colour joined by a separator
   * as its tag. A tap records its index for updateTimeView and removeTimeView.
   */
  private void addTimeViewAtIndexR(int index, String time, String color) {
    LinearLayout timeLayout = (LinearLayout) inflater.inflate(R.layout.tagn_add_timeview, null);

    LinearLayout timeView = timeLayout.findViewById(R.id.reminder_view);
    timeView.setOnClickListener(v -> timeViewIndex = allLayout.indexOfChild(timeLayout));

    setTextTimeView(timeLayout, time, color);
    allLayout.addView(timeLayout, index);
  }

  /**
   * Color.parseColor throws IllegalArgumentException for strings it does not accept, so color must
   * be in a form such as #RRGGBB.
   */
  private void setTextTimeView(LinearLayout timeLayout, String time, String color) {
    timeLayout.setTag(time + "\u2015" + color);

    TextView timeView = timeLayout.findViewById(R.id.reminder_textView);
    timeView.setText(time);
    timeView.setTextColor(Color.parseColor(color));

    ImageView timeImageView = timeLayout.findViewById(R.id.reminder_imageView);
    timeImageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
  }

  /**
   * Rewrites the block at timeViewIndex; the check accepts any LinearLayout, so the index must
   * come from tapping a time block.
   */
  public void updateTimeView(String time, String color) {
    View view = allLayout.getChildAt(timeViewIndex);
    if (view instanceof LinearLayout) {
      LinearLayout timeLayout = (LinearLayout) view;
      setTextTimeView(timeLayout, time, color);
    }
  }

  /**
   * Removes the block at timeViewIndex through removeChildView, so the surrounding edits merge
   * after the animation.
   */
  public void removeTimeView() {
    View view = allLayout.getChildAt(timeViewIndex);
    if (view instanceof LinearLayout) {
      removeChildView((LinearLayout) view);
    }
  }

  /**
   * Highlights every match of query in every edit and returns the total count. The query is
   * compiled as a regular expression, so characters such as . or ( keep their regex meaning, and
   * an invalid pattern throws PatternSyntaxException. Old highlights are removed per edit first,
   * so repeated searches do not stack.
   */
  public int findAllMatches(String query) {
    int matchCount = 0;

    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        Editable editable = aredit.getEditableText();

        if (!Utils.isEmpty(editable)) {
          removeRoundedBackgorundSpan(editable);

          Matcher matcher = Pattern.compile(query).matcher(editable);
          while (matcher.find()) {
            RoundedBackgroundSpan rbs = new RoundedBackgroundSpan(ContextCompat.getColor(
                getContext(), R.color.date_deep_orange), Color.WHITE);
            editable.setSpan(rbs, matcher.start(), matcher.end(), 0);

            matchCount++;
          }
        }
      }
    }
    return matchCount;
  }

  /**
   * Removes the search highlights from every non-empty edit and leaves other spans in place.
   */
  public void clearMatches() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        Editable editable = aredit.getEditableText();

        if (!Utils.isEmpty(editable)) {
          removeRoundedBackgorundSpan(editable);
        }
      }
    }
  }

  /**
   * Only RoundedBackgroundSpan instances are removed, so formatting and link spans survive.
   */
  protected void removeRoundedBackgorundSpan(Editable editable) {
    RoundedBackgroundSpan[] spans = editable.getSpans(0, editable.length(), RoundedBackgroundSpan.class);
    for (RoundedBackgroundSpan bgSpan : spans) {
      editable.removeSpan(bgSpan);
    }
  }

  /**
   * Serializes blocks 1 onward in screen order. Each fragment is a marker followed by data: HTML
   * for an edit, a name for images, drawings, videos, audio and attachments, the URL for YouTube,
   * location, snapshot and size for maps, converted text for checklists and the date-time for a
   * reminder. The save lists are cleared and refilled here, so this must run before the
   * deleteUnused methods, or every file inserted this session looks unused.
   */
  public String buildEditData() {
    saveImages.clear();
    saveVideoPaths.clear();
    saveVideoNames.clear();
    saveAudios.clear();
    saveFiles.clear();
    saveYoutube.clear();

    StringBuilder contentBuilder = new StringBuilder();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        contentBuilder.append("\u3014txt\u3015");
        contentBuilder.append(aredit.getHtml());

      } else if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015")) {
          DataImageView imageView = view.findViewById(R.id.editor_imageView);
          contentBuilder.append("\u3014img\u3015");
          contentBuilder.append(imageView.getImageName());
          saveImages.add(imageView.getImageName());
        } else if (view.getTag().equals("\u3014dwg\u3015")) {
          DataImageView imageView = view.findViewById(R.id.editor_imageView);
          contentBuilder.append("\u3014dwg\u3015");
          contentBuilder.append(imageView.getImageName());
          saveImages.add(imageView.getImageName());
        } else if (view.getTag().equals("\u3014map\u3015")) {
          DataMapView mapImageView = view.findViewById(R.id.map_snapshot);
          contentBuilder.append("\u3014map\u3015");
          contentBuilder.append(mapImageView.getLocationStr());
          contentBuilder.append("\u2015");
          contentBuilder.append(mapImageView.getMapPath());
          contentBuilder.append("\u2015");
          contentBuilder.append(mapImageView.getMapSize());
          // A map placeholder adds its null name here too, matching the null entry emptyMap put in
          // insertImages.
          saveImages.add(mapImageView.getMapPath());
        } else if (view.getTag().equals("\u3014you\u3015")) {
          DataCardView dataCardView = view.findViewById(R.id.youtube_cardView);
          contentBuilder.append("\u3014you\u3015");
          contentBuilder.append(dataCardView.getVideoUrl());
          saveYoutube.add(dataCardView.getVideoId() + ".jpg");
        }

      } else if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          JZVideoPlayerStandard videoPlayer = view.findViewById(R.id.videoPlayer);
          contentBuilder.append("\u3014vid\u3015");
          contentBuilder.append(videoPlayer.getVideoName());
          saveVideoPaths.add(videoPlayer.getVideoPath());
          saveVideoNames.add(videoPlayer.getVideoName());
        } else if (view.getTag().equals("\u3014rec\u3015")) {
          AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
          contentBuilder.append("\u3014rec\u3015");
          contentBuilder.append(audioPlayback.getAudioName());
          saveAudios.add(audioPlayback.getAudioName());
        } else if (view.getTag().equals("\u3014fil\u3015")) {
          TextView fileView = view.findViewById(R.id.file_name);
          String fileName = fileView.getTag().toString();
          contentBuilder.append("\u3014fil\u3015");
          contentBuilder.append(fileName);
          saveFiles.add(fileName);
        }

      } else if (view instanceof LinearLayout) {
        if (view.getTag().equals("\u3014che\u3015")) {
          // Blocks tagged as checklists are LinearLayouts that are cast to CheckListView here.
          CheckListView checkListView = (CheckListView) view;
          ChecklistManager manager = checkListView.getManager();

          String convertedText = convertChecklist(manager, checkListView);
          contentBuilder.append("\u3014che\u3015");
          contentBuilder.append(convertedText);
        } else if (view.getTag().equals("\u3014rem\u3015")) {
          LinearLayout reminderView = view.findViewById(R.id.reminder_view);
          String dateTime = reminderView.getTag().toString();
          contentBuilder.append("\u3014rem\u3015");
          contentBuilder.append(dateTime);
        }
      }
      // No separator follows the last block: edit, image, edit yields edit fragment, separator,
      // image fragment, separator, edit fragment.
      if (i < childCount - 1) {
        contentBuilder.append("\u3014\u2235\u3015");
      }
    }
    return contentBuilder.toString();
  }

  /**
   * Builds plain text from edits, checklists and, for role 1, YouTube URLs; empty items are
   * skipped. Role 0 joins items with one newline, any other role with a blank line. Example: hi
   * and a checklist text with role 1 give hi, a blank line, then the checklist text.
   */
  public String itemNoteString(int checklistRole) {
    StringBuilder contentBuilder = new StringBuilder();
    int childCount = allLayout.getChildCount();
    int itemCount = 0;

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);
      String content = "";

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        content = aredit.getText().toString().trim();
      } else if (view instanceof RelativeLayout) {
        if (checklistRole == 1 && view.getTag().equals("\u3014you\u3015")) {
          DataCardView dataCardView = view.findViewById(R.id.youtube_cardView);
          content = dataCardView.getVideoUrl();
        }
      } else if (view instanceof CheckListView) {
        CheckListView checkListView = (CheckListView) view;
        ChecklistManager manager = checkListView.getManager();

        String convertedText = convertChecklistString(manager, checkListView);
        content = convertedText;
      }

      if (!TextUtils.isEmpty(content)) {
        if (itemCount > 0) contentBuilder.append(checklistRole == 0 ? "\n" : "\n\n");
        contentBuilder.append(content);
        itemCount++;
      }
    }
    return contentBuilder.toString();
  }

  /**
   * Lists marker plus name for images and drawings whose file exists, marker plus URL for YouTube
   * blocks when a connection is available, and marker plus name for every video block whether or
   * not its file exists.
   */
  public ArrayList<String> itemMimeTypeMediaArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015") || view.getTag().equals("\u3014dwg\u3015")) {
          DataImageView imageView = view.findViewById(R.id.editor_imageView);
          String imageName = imageView.getImageName();
          String imagePath = PathUtils.DIRECTORY_IMAGE + imageName;
          if (new File(imagePath).exists()) {
            itemArray.add(view.getTag() + imageName);
          }
        }
        if (view.getTag().equals("\u3014you\u3015")
            && YoutubeUtils.isYoutubeConnectionStatus(getContext())) {
          DataCardView dataCardView = view.findViewById(R.id.youtube_cardView);
          itemArray.add(view.getTag() + dataCardView.getVideoUrl());
        }

      } else if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          JZVideoPlayerStandard videoPlayer = view.findViewById(R.id.videoPlayer);
          itemArray.add(view.getTag() + videoPlayer.getVideoName());
        }
      }
    }
    return itemArray;
  }

  /**
   * Full paths of image and drawing files that exist, in screen order.
   */
  public ArrayList<String> itemPhotoArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015") || view.getTag().equals("\u3014dwg\u3015")) {
          DataImageView imageView = view.findViewById(R.id.editor_imageView);

          String imageName = imageView.getImageName();
          String imagePath = PathUtils.DIRECTORY_IMAGE + imageName;

          if (new File(imagePath).exists()) itemArray.add(imagePath);
        }
      }
    }
    return itemArray;
  }

  /**
   * Full paths of drawing files that exist; plain images are excluded.
   */
  public ArrayList<String> itemDrawingArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014dwg\u3015")) {
          DataImageView imageView = view.findViewById(R.id.editor_imageView);

          String imageName = imageView.getImageName();
          String imagePath = PathUtils.DIRECTORY_IMAGE + imageName;

          if (new File(imagePath).exists()) itemArray.add(imagePath);
        }
      }
    }
    return itemArray;
  }

  /**
   * Full snapshot paths of map blocks whose file exists.
   */
  public ArrayList<String> itemMapArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014map\u3015")) {
          DataMapView mapImageView = view.findViewById(R.id.map_snapshot);
          String mapPath = PathUtils.DIRECTORY_IMAGE + mapImageView.getMapPath();
          if (new File(mapPath).exists()) {
            itemArray.add(mapPath);
          }
        }
      }
    }
    return itemArray;
  }

  /**
   * Player paths of video blocks whose file exists.
   */
  public ArrayList<String> itemVideoArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          JZVideoPlayerStandard videoPlayerStandard = view.findViewById(R.id.videoPlayer);

          String videoPath = videoPlayerStandard.getVideoPath();
          if (new File(videoPath).exists()) itemArray.add(videoPath);
        }
      }
    }
    return itemArray;
  }

  /**
   * Full paths of audio files that exist under PathUtils.DIRECTORY_AUDIO.
   */
  public ArrayList<String> itemAudioArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014rec\u3015")) {
          AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);

          String audioPath = PathUtils.DIRECTORY_AUDIO + audioPlayback.getAudioName();
          if (new File(audioPath).exists()) itemArray.add(audioPath);
        }
      }
    }
    return itemArray;
  }

  /**
   * Full paths of attachments that exist, built from the name stored in each block's name-view
   * tag.
   */
  public ArrayList<String> itemFileArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014fil\u3015")) {
          TextView textView = view.findViewById(R.id.file_name);

          String savedFileName = textView.getTag().toString();
          String filePath = PathUtils.DIRECTORY_FILE + savedFileName;
          if (new File(filePath).exists()) itemArray.add(filePath);
        }
      }
    }
    return itemArray;
  }

  /**
   * Converted form of each checklist whose result is not empty, in screen order.
   */
  public ArrayList<String> itemChecklistStringArray() {
    ArrayList<String> itemArray = new ArrayList<>();
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof CheckListView) {
        CheckListView checkListView = (CheckListView) view;
        ChecklistManager manager = checkListView.getManager();

        String convertedText = manager.convertChecklist(checkListView);
        if (!TextUtils.isEmpty(convertedText)) itemArray.add(convertedText);
      }
    }
    return itemArray;
  }

  /**
   * Newline-joined names, not paths, of plain images whose file exists; drawings are left out.
   */
  public String itemImagePath() {
    StringBuilder builder = new StringBuilder();
    int childCount = allLayout.getChildCount();
    int itemCount = 0;

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015")) {
          DataImageView imageView = view.findViewById(R.id.editor_imageView);

          String imageName = imageView.getImageName();
          String imagePath = PathUtils.DIRECTORY_IMAGE + imageName;

          if (new File(imagePath).exists()) {
            if (itemCount > 0) builder.append("\n");
            builder.append(imageName);
            itemCount++;
          }
        }
      }
    }
    return builder.toString();
  }

  /**
   * Newline-joined audio names whose file exists, with no trailing newline.
   */
  public String itemAudioPath() {
    StringBuilder builder = new StringBuilder();
    int childCount = allLayout.getChildCount();
    int itemCount = 0;

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014rec\u3015")) {
          AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);

          String audioName = audioPlayback.getAudioName();
          String audioPath = PathUtils.DIRECTORY_AUDIO + audioName;

          if (new File(audioPath).exists()) {
            if (itemCount > 0) builder.append("\n");
            builder.append(audioName);
            itemCount++;
          }
        }
      }
    }
    return builder.toString();
  }

  /**
   * Existence is checked on the player's path, but the name is what gets written.
   */
  public String itemVideoPath() {
    StringBuilder builder = new StringBuilder();
    int childCount = allLayout.getChildCount();
    int itemCount = 0;

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          JZVideoPlayerStandard videoPlayerStandard = view.findViewById(R.id.videoPlayer);

          String videoPath = videoPlayerStandard.getVideoPath();
          if (new File(videoPath).exists()) {
            if (itemCount > 0) builder.append("\n");
            builder.append(videoPlayerStandard.getVideoName());
            itemCount++;
          }
        }
      }
    }
    return builder.toString();
  }

  /**
   * Newline-joined attachment names whose file exists under PathUtils.DIRECTORY_FILE.
   */
  public String itemFilePath() {
    StringBuilder builder = new StringBuilder();
    int childCount = allLayout.getChildCount();
    int itemCount = 0;

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014fil\u3015")) {
          TextView textView = view.findViewById(R.id.file_name);

          String savedFileName = textView.getTag().toString();
          String filePath = PathUtils.DIRECTORY_FILE + savedFileName;
          if (new File(filePath).exists()) {
            if (itemCount > 0) builder.append("\n");
            builder.append(savedFileName);
            itemCount++;
          }
        }
      }
    }
    return builder.toString();
  }

  /**
   * This and the count methods below tally blocks by marker alone, whether or not the files exist;
   * plain images and drawings are counted apart.
   */
  public int itemPhotoCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  public int itemDrawingCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014dwg\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  public int itemMapCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014map\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  public int itemVideoCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  public int itemYoutubeCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014you\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  public int itemAudioCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014rec\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  public int itemFileCount() {
    int count = 0;
    int childCount = allLayout.getChildCount();

    for (int i = 1; i < childCount; i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014fil\u3015")) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Returns the edit at index 1 only when it is empty and at least one more block follows it, so a
   * note's sole edit is never returned.
   */
  private AREditText getEmptyFirstEdit() {
    if (allLayout.getChildCount() <= 2) return null;
    View view = allLayout.getChildAt(1);

    if (view instanceof AREditText) {
      AREditText aredit = (AREditText) view;
      if (TextUtils.isEmpty(aredit.getText().toString())) return aredit;
    }
    return null;
  }

  /**
   * Removes an empty leading edit when other blocks follow, through removeChildView.
   */
  public void removeFirstEdit() {
    AREditText aredit = getEmptyFirstEdit();
    if (aredit != null) removeChildView(aredit);
  }

  /**
   * Like removeFirstEdit but without the block-count guard, so it can also remove the only edit.
   */
  public void removeEmptyFirstEdit() {
    View view = allLayout.getChildAt(1);

    if (view instanceof AREditText) {
      AREditText aredit = (AREditText) view;
      if (TextUtils.isEmpty(aredit.getText().toString())) {
        removeChildView(aredit);
      }
    }
  }

  /**
   * Every user removal goes through here: it records the index for mergeEditText and removes with
   * the transition attached, so the end callback merges the neighbours. A request made while a
   * transition is running is dropped, which drops a second removal tapped within the 300 ms
   * animation.
   */
  public void removeChildView(View view) {
    if (!mTransitioner.isRunning()) {
      disappearingImageIndex = allLayout.indexOfChild(view);
      allLayout.removeView(view);
    }
  }

  public boolean emptySaveVideoPaths() {
    return saveVideoPaths.isEmpty();
  }

  /**
   * True only when every edit is blank after trimming and there is no RelativeLayout, FrameLayout
   * or CheckListView block. Reminder and time blocks do not make the note non-empty.
   */
  public boolean isEmptyData() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View itemView = allLayout.getChildAt(i);
      if (itemView instanceof AREditText) {
        AREditText aredit = (AREditText) itemView;
        if (!TextUtils.isEmpty(aredit.getText().toString().trim())) return false;
      }
      if (itemView instanceof RelativeLayout) return false;
      else if (itemView instanceof FrameLayout) return false;
      else if (itemView instanceof CheckListView) return false;
    }
    return true;
  }

  /**
   * Map blocks count as photos here along with images and drawings.
   */
  public boolean isEmptyPhoto() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View itemView = allLayout.getChildAt(i);
      if (itemView instanceof RelativeLayout) {
        if (itemView.getTag().equals("\u3014img\u3015")
            || itemView.getTag().equals("\u3014dwg\u3015")
            || itemView.getTag().equals("\u3014map\u3015")) return false;
      }
    }
    return true;
  }

  public boolean isEmptyAudio() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View itemView = allLayout.getChildAt(i);
      if (itemView instanceof FrameLayout) {
        if (itemView.getTag().equals("\u3014rec\u3015")) return false;
      }
    }
    return true;
  }

  public boolean isEmptyVideo() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View itemView = allLayout.getChildAt(i);
      if (itemView instanceof FrameLayout) {
        if (itemView.getTag().equals("\u3014vid\u3015")) return false;
      }
    }
    return true;
  }

  public boolean isEmptyFile() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View itemView = allLayout.getChildAt(i);
      if (itemView instanceof FrameLayout) {
        if (itemView.getTag().equals("\u3014fil\u3015")) return false;
      }
    }
    return true;
  }

  /**
   * Deletes files inserted this session that the last buildEditData did not save, covering photos,
   * audio, videos, attachments and YouTube thumbnails.
   */
  public void deleteUnusedFiles() {
    deleteUnusedPhotos();
    deleteUnusedAudios();
    deleteUnusedVideos();
    deleteUnusedAttachFiles();
    deleteUnusedYoutube();
  }

  public void deleteUnusedPhotos() {
    if (!insertImages.isEmpty()) {
      // removeAll drops every occurrence of each saved name, so duplicates left by rebuilt blocks
      // are also spared. Example: insertImages a, b, a with saveImages a leaves only b to delete.
      insertImages.removeAll(saveImages);

      if (!insertImages.isEmpty()) {
        for (String imageName : insertImages) {
          PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + imageName);
        }
      }
    }
  }

  public void deleteUnusedVideos() {
    if (!insertVideoNames.isEmpty()) {
      // Each unused video is deleted together with its .jpg thumbnail in the image directory.
      insertVideoNames.removeAll(saveVideoNames);

      if (!insertVideoNames.isEmpty()) {
        for (String fileName : insertVideoNames) {
          PathUtils.DeleteFile(PathUtils.DIRECTORY_VIDEO + fileName);
          String imageName = fileName.replace(".mp4", ".jpg");
          PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + imageName);
        }
      }
    }
  }

  public void deleteUnusedAudios() {
    if (!insertAudios.isEmpty()) {
      insertAudios.removeAll(saveAudios);

      if (!insertAudios.isEmpty()) {
        for (String audioName : insertAudios) {
          PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO + audioName);
        }
      }
    }
  }

  public void deleteUnusedAttachFiles() {
    if (!insertFiles.isEmpty()) {
      insertFiles.removeAll(saveFiles);

      if (!insertFiles.isEmpty()) {
        for (String savedFileName : insertFiles) {
          PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE + savedFileName);
        }
      }
    }
  }

  /**
   * Thumbnails are deleted from PathUtils.DIRECTORY_YOUTUBE for ids no longer saved.
   */
  public void deleteUnusedYoutube() {
    if (!insertYoutube.isEmpty()) {
      insertYoutube.removeAll(saveYoutube);

      if (!insertYoutube.isEmpty()) {
        for (String youtubeName : insertYoutube) {
          PathUtils.DeleteFile(PathUtils.DIRECTORY_YOUTUBE + youtubeName);
        }
      }
    }
  }

  /**
   * Deletes every image, audio file and attachment inserted this session, whether or not it is
   * still in the note; videos and YouTube thumbnails are not touched.
   */
  public void deleteInsertFiles() {
    if (!insertImages.isEmpty()) {
      for (String imageName : insertImages) {
        PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + imageName);
      }
    }
    if (!insertAudios.isEmpty()) {
      for (String audioName : insertAudios) {
        PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO + audioName);
      }
    }
    if (!insertFiles.isEmpty()) {
      for (String fileName : insertFiles) {
        PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE + fileName);
      }
    }
  }

  /**
   * Deletes inserted images, audio and attachments except those named by fragments of the note
   * loaded through restoreDecoData. substring(5) drops the five-character marker: one escape,
   * three letters, one escape.
   */
  public void deleteAddFiles() {
    ArrayList<String> imageArray = new ArrayList<>();
    ArrayList<String> audioArray = new ArrayList<>();
    ArrayList<String> fileArray = new ArrayList<>();

    if (!mMediaArray.isEmpty()) {
      for (String tag : mMediaArray) {
        if (tag.startsWith("\u3014img\u3015") || tag.startsWith("\u3014dwg\u3015")) {
          imageArray.add(tag.substring(5));
        } else if (tag.startsWith("\u3014map\u3015")) {
          // For a map fragment the rest splits into location, snapshot name and size, and the
          // snapshot name is the one kept.
          String[] map = tag.substring(5).split("\u2015");
          imageArray.add(map[1]);
        } else if (tag.startsWith("\u3014rec\u3015")) {
          audioArray.add(tag.substring(5));
        } else if (tag.startsWith("\u3014fil\u3015")) {
          fileArray.add(tag.substring(5));
        }
      }
    }

    insertImages.removeAll(imageArray);
    if (!insertImages.isEmpty()) {
      for (String imageName : insertImages) {
        PathUtils.DeleteFile(PathUtils.DIRECTORY_IMAGE + imageName);
      }
    }

    insertAudios.removeAll(audioArray);
    if (!insertAudios.isEmpty()) {
      for (String audioName : insertAudios) {
        PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO + audioName);
      }
    }

    insertFiles.removeAll(fileArray);
    if (!insertFiles.isEmpty()) {
      for (String fileName : insertFiles) {
        PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE + fileName);
      }
    }
  }

  /**
   * Calls onDestroy on the player of each audio block and on any AudioPlayback attached directly
   * inside an attachment block.
   */
  public void destroyAllAudios() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014rec\u3015")) {
          AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
          audioPlayback.onDestroy();
        } else if (view.getTag().equals("\u3014fil\u3015")) {
          FrameLayout frameLayout = (FrameLayout) view;
          for (int j = 0; j < frameLayout.getChildCount(); j++) {
            View playbackView = frameLayout.getChildAt(j);
            if (playbackView instanceof AudioPlayback) {
              AudioPlayback audioPlayback = (AudioPlayback) playbackView;
              audioPlayback.onDestroy();
            }
          }
        }
      }
    }
  }

  /**
   * Pauses the same set of players that destroyAllAudios walks.
   */
  public void pauseAllAudios() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014rec\u3015")) {
          AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
          audioPlayback.pauseAudio();
        } else if (view.getTag().equals("\u3014fil\u3015")) {
          FrameLayout frameLayout = (FrameLayout) view;
          for (int j = 0; j < frameLayout.getChildCount(); j++) {
            View playbackView = frameLayout.getChildAt(j);
            if (playbackView instanceof AudioPlayback) {
              AudioPlayback audioPlayback = (AudioPlayback) playbackView;
              audioPlayback.pauseAudio();
            }
          }
        }
      }
    }
  }

  /**
   * Releases the same set of players that destroyAllAudios walks.
   */
  public void releaseAllAudios() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014rec\u3015")) {
          AudioPlayback audioPlayback = view.findViewById(R.id.audioPlayback);
          audioPlayback.releaseAudio();
        } else if (view.getTag().equals("\u3014fil\u3015")) {
          FrameLayout frameLayout = (FrameLayout) view;
          for (int j = 0; j < frameLayout.getChildCount(); j++) {
            View playbackView = frameLayout.getChildAt(j);
            if (playbackView instanceof AudioPlayback) {
              AudioPlayback audioPlayback = (AudioPlayback) playbackView;
              audioPlayback.releaseAudio();
            }
          }
        }
      }
    }
  }

  /**
   * Checks only the first video block: if its URL is the one JZMediaManager is playing, every
   * player is released. The loop stops after that block either way.
   */
  public void releaseAllVideos() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          JZVideoPlayer player = view.findViewById(R.id.videoPlayer);
          if (player != null && player.getCurrentUrl().equals(JZMediaManager.CURRENT_PLAYING_URL)) {
            JZVideoPlayer.releaseAllVideos();
          }
          break;
        }
      }
    }
  }

  /**
   * Runs once when any video block exists. The three calls are static, so a single pass covers
   * every player.
   */
  public void stopAllVideos() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          JZVideoPlayer.releaseAllVideos();
          JZVideoPlayer.clearSavedProgress(getContext(), null);
          JZVideoPlayer.cancelProgressTimer();
          break;
        }
      }
    }
  }

  /**
   * Pauses each YouTube block that already holds a player.
   */
  public void pauseAllYoutube() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014you\u3015")) {
          DataCardView dataCardView = view.findViewById(R.id.youtube_cardView);
          YouTubePlayer youTubePlayer = dataCardView.getYoutubePlayer();
          if (youTubePlayer != null) youTubePlayer.pause();
        }
      }
    }
  }

  /**
   * Pauses every YouTube block except the one whose id equals Utils.playingYoutubeVideoId; nothing
   * is paused when no id is recorded.
   */
  public void pauseOtherYoutube() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014you\u3015")) {
          DataCardView dataCardView = view.findViewById(R.id.youtube_cardView);
          YouTubePlayer youTubePlayer = dataCardView.getYoutubePlayer();
          if (Utils.playingYoutubeVideoId != null && youTubePlayer != null && !Utils.playingYoutubeVideoId.equals(dataCardView.videoId)) {
            youTubePlayer.pause();
          }
        }
      }
    }
  }

  /**
   * Pauses the given card only when it is the one recorded as playing.
   */
  public void pauseYoutube(DataCardView dataCardView) {
    YouTubePlayer youTubePlayer = dataCardView.getYoutubePlayer();
    if (Utils.playingYoutubeVideoId != null && youTubePlayer != null && Utils.playingYoutubeVideoId.equals(dataCardView.videoId)) {
      youTubePlayer.pause();
    }
  }

  /**
   * Exits full screen on the first YouTube block that is in it and returns true; false when none
   * is.
   */
  public boolean clearFullScreen() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);
      if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014you\u3015")) {
          DataCardView dataCardView = view.findViewById(R.id.youtube_cardView);
          if (dataCardView.isFullscreen()) {
            dataCardView.getYoutubePlayer().toggleFullscreen();
            dataCardView.setFullscreen(false);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Rebuilds the editor from a buildEditData string. Empty input returns before anything changes.
   * Media fragments go into mMediaArray, child 1 is removed whatever it holds, every fragment is
   * appended in order, and an empty edit is added at the end when the last block is not an edit.
   * Monitoring stays paused for the whole rebuild, and isFind focuses the first edit.
   */
  public void restoreDecoData(String htmlData, boolean isFind) {
    if (Utils.isEmpty(htmlData)) return;
    mHtml = htmlData;
    areStopMonitor();

    String[] array = htmlData.split("\u3014\u2235\u3015");
    for (String fragment : array) {
      if (fragment.startsWith("\u3014img\u3015")
          || fragment.startsWith("\u3014dwg\u3015")
          || fragment.startsWith("\u3014map\u3015")
          || fragment.startsWith("\u3014vid\u3015")
          || fragment.startsWith("\u3014rec\u3015")
          || fragment.startsWith("\u3014fil\u3015")) {
        // mMediaArray is appended to without clearing, so repeated restores add up.
        mMediaArray.add(fragment);
      }
    }

    // Remove the first edittext
    View firstEdit = allLayout.getChildAt(1);
    allLayout.removeView(firstEdit);

    // Start to add decoded data
    addItemAtIndexR(array, 1);

    // Add edittext after all tags
    int index = allLayout.getChildCount() - 1;
    // A note ending in media gets a trailing edit, and editLayoutParams then gives that edit fill
    // height.
    if (!(allLayout.getChildAt(index) instanceof AREditText)) {
      addEditTextAtIndexR(index + 1, "");
    }
    editLayoutParams();
    areStartMonitor();

    if (isFind) setFirstEditFocus();
  }

  /**
   * The index parameter is overwritten with the child count on every pass, so fragments are always
   * appended at the end; reminders go to index 1 through addReminderAtIndexR. Fragments with an
   * unknown marker are skipped.
   */
  private void addItemAtIndexR(String[] array, int index) {
    for (String fragment : array) {
      index = allLayout.getChildCount();

      if (fragment.startsWith("\u3014txt\u3015")) {
        addEditTextAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014che\u3015")) {
        addCheckListAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014img\u3015") || fragment.startsWith("\u3014dwg\u3015")) {
        addImageViewAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014map\u3015")) {
        addMapLocationAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014vid\u3015")) {
        // Video fragments hold only a name; turning it into a path under DIRECTORY_VIDEO makes
        // addVideoAtIndexR treat it as a saved video.
        String videoPath = PathUtils.DIRECTORY_VIDEO + fragment.substring(5);
        addVideoAtIndexR(index, videoPath);
      } else if (fragment.startsWith("\u3014you\u3015")) {
        addYouTubeAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014rec\u3015")) {
        addAudioViewAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014fil\u3015")) {
        addFileAtIndexR(index, fragment.substring(5));
      } else if (fragment.startsWith("\u3014rem\u3015")) {
        addReminderAtIndexR(fragment.substring(5));
      }
    }
  }

  /**
   * Builds an edit from saved HTML through fromHtml and inserts it without animation.
   */
  private void addEditTextAtIndexR(int index, String saveJSON) {
    AREditText editText = createEditText();
    editText.fromHtml(saveJSON);

    allLayout.setLayoutTransition(null);
    allLayout.addView(editText, index);
    allLayout.setLayoutTransition(mTransitioner);
  }

  /**
   * Replaces, rather than appends to, the focused edit's text and puts the cursor at its end;
   * empty or null text is ignored.
   */
  public void insertShareText(String text) {
    if (!TextUtils.isEmpty(text)) {
      lastFocusEdit.setText(text);
      lastFocusEdit.setSelection(lastFocusEdit.length());
    }
  }

  /**
   * First edit from index 1 down, or null when the note holds none.
   */
  private AREditText getFirstEdit() {
    View view;
    AREditText aredit = null;

    for (int i = 1; i < allLayout.getChildCount(); i++) {
      view = allLayout.getChildAt(i);
      if (view instanceof AREditText) {
        aredit = (AREditText) view;
        break;
      }
    }
    return aredit;
  }

  /**
   * Focuses the first edit at offset 0 and makes it the insert target; with no edit present, focus
   * is left unchanged.
   */
  public void setFirstEditFocus() {
    AREditText aredit = getFirstEdit();
    if (aredit != null) {
      aredit.requestFocus();
      aredit.setSelection(0);
      lastFocusEdit = aredit;
    }
  }

  private void setFirstEditHint() {
    int childCount = allLayout.getChildCount();
    if (childCount == 2) {
      View view = allLayout.getChildAt(1);
      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        aredit.setHint(getContext().getString(R.string.memo_003));
      }
    }
  }

  /**
   * Lowest edit in the note, or null; onBackspacePress keeps this one so an edit remains at the
   * bottom.
   */
  private AREditText getLastEdit() {
    View view;
    AREditText aredit = null;
    int childCount = allLayout.getChildCount();

    for (int i = childCount - 1; i >= 1; i--) {
      view = allLayout.getChildAt(i);
      if (view instanceof AREditText) {
        aredit = (AREditText) view;
        break;
      }
    }
    return aredit;
  }

  /**
   * Scans from the bottom: the first edit met, the lowest, gets MATCH_PARENT height, which with
   * fill viewport lets it take the remaining space, and every other edit wraps its text. Insert,
   * merge and restore paths rerun it after the block count changes.
   */
  private void editLayoutParams() {
    LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams lastLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    for (int i = allLayout.getChildCount() - 1, firstCheck = 0 ; i >= 1 ; i--) {
      View view = allLayout.getChildAt(i);
      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        if (firstCheck == 0) aredit.setLayoutParams(firstLayoutParams);
        else aredit.setLayoutParams(lastLayoutParams);
        firstCheck += 1;
      }
    }
  }

  /**
   * Switches to read-only. Edits lose focus, click and long click but get CustomMovementMethod;
   * image, map, YouTube, video, audio and attachment menus and the image action buttons are
   * hidden, checklist editing is off, and the reminder no longer reacts to taps.
   */
  public void viewMode() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        initMovementMethod(aredit);
        aredit.setFocusable(false);
        aredit.setFocusableInTouchMode(false);
        aredit.setClickable(false);
        aredit.setLongClickable(false);

      } else if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015") || view.getTag().equals("\u3014dwg\u3015")) {
          view.findViewById(R.id.editor_image_menu).setVisibility(GONE);
          view.findViewById(R.id.editor_image_crop).setVisibility(GONE);
          view.findViewById(R.id.editor_image_down).setVisibility(GONE);
          view.findViewById(R.id.editor_image_up).setVisibility(GONE);
        } else if (view.getTag().equals("\u3014map\u3015")) {
          view.findViewById(R.id.map_menu).setVisibility(GONE);
        } else if (view.getTag().equals("\u3014you\u3015")) {
          view.findViewById(R.id.youtube_menu).setVisibility(GONE);
        }

      } else if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          view.findViewById(R.id.video_menu).setVisibility(GONE);
        } else if (view.getTag().equals("\u3014rec\u3015")) {
          view.findViewById(R.id.audio_menu).setVisibility(GONE);
        } else if (view.getTag().equals("\u3014fil\u3015")) {
          view.findViewById(R.id.file_menu).setVisibility(GONE);
        }

      } else if (view instanceof LinearLayout) {
        if (view.getTag().equals("\u3014che\u3015")) {
          CheckListView checkListView = (CheckListView) view;
          checkListView.setItemEditMode(false);
        } else if (view.getTag().equals("\u3014rem\u3015")) {
          LinearLayout reminderLayout = (LinearLayout) view;
          LinearLayout reminderView = reminderLayout.findViewById(R.id.reminder_view);
          reminderView.setClickable(false);
        }
      }
    }
  }

  /**
   * Reverses viewMode. Image menus are also reset to their closed icon and unselected state, while
   * crop and move buttons stay hidden until a menu is opened again.
   */
  public void editMode() {
    for (int i = 1 ; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);

      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        aredit.setFocusable(true);
        aredit.setFocusableInTouchMode(true);
        aredit.setClickable(true);
        aredit.setLongClickable(true);

      } else if (view instanceof RelativeLayout) {
        if (view.getTag().equals("\u3014img\u3015") || view.getTag().equals("\u3014dwg\u3015")) {
          ImageView menuImageView = view.findViewById(R.id.editor_image_menu);
          menuImageView.setBackgroundResource(view.getTag().equals("\u3014img\u3015")
              ? R.drawable.ic_photo_menu_s
              : R.drawable.ic_photo_menu_primary_s);
          menuImageView.setSelected(false);
          menuImageView.setVisibility(VISIBLE);
        } else if (view.getTag().equals("\u3014map\u3015")) {
          view.findViewById(R.id.map_menu).setVisibility(VISIBLE);
        } else if (view.getTag().equals("\u3014you\u3015")) {
          view.findViewById(R.id.youtube_menu).setVisibility(VISIBLE);
        }

      } else if (view instanceof FrameLayout) {
        if (view.getTag().equals("\u3014vid\u3015")) {
          view.findViewById(R.id.video_menu).setVisibility(VISIBLE);
        } else if (view.getTag().equals("\u3014rec\u3015")) {
          view.findViewById(R.id.audio_menu).setVisibility(VISIBLE);
        } else if (view.getTag().equals("\u3014fil\u3015")) {
          view.findViewById(R.id.file_menu).setVisibility(VISIBLE);
        }

      } else if (view instanceof LinearLayout) {
        if (view.getTag().equals("\u3014che\u3015")) {
          CheckListView checkListView = (CheckListView) view;
          checkListView.setItemEditMode(true);
        } else if (view.getTag().equals("\u3014rem\u3015")) {
          LinearLayout reminderLayout = (LinearLayout) view;
          LinearLayout reminderView = reminderLayout.findViewById(R.id.reminder_view);
          reminderView.setClickable(true);
        }
      }
    }
  }

  public void setA(Activity activity) {
    this.activity = activity;
  }

  /**
   * Binds the toolbar to the first edit and makes that edit the insert target; call it once a
   * first edit exists, as it does after construction.
   */
  public void setAREToolbar(ARE_Toolbar are_toolBar) {
    this.editorBar = are_toolBar;
    lastFocusEdit = getFirstEdit();
    editorBar.setEditText(lastFocusEdit);
    lastFocusEdit.setFixedToolbar(editorBar);
  }

  /**
   * First direct child that is an AudioPlayback, or null; nested children are not searched.
   */
  public AudioPlayback getChildAudioPlayback(FrameLayout frameLayout) {
    for (int i = 0; i < frameLayout.getChildCount(); i++) {
      View childView = frameLayout.getChildAt(i);
      if (childView instanceof AudioPlayback) {
        AudioPlayback audioPlayback = (AudioPlayback) childView;
        return audioPlayback;
      }
    }
    return null;
  }

  /**
   * Removes every block but the header, bottom up so earlier indices do not shift, then adds a
   * fresh first edit.
   */
  public void removeChildViews() {
    int childCount = allLayout.getChildCount();
    for (int i = childCount -1; i >= 1; i--) {
      View view = allLayout.getChildAt(i);
      allLayout.removeView(view);
    }
    addFirstEdit();
  }

  /**
   * Forces the header at child 0 to redraw.
   */
  public void refreshHeaderView() {
    View headerView = allLayout.getChildAt(0);
    headerView.invalidate();
  }

  public void clearFocusEditor() {
    lastFocusEdit.clearFocus();
  }

  public int getEditorSelectionStart() {
    return lastFocusEdit.getSelectionStart();
  }

  public int getEditorSelectionEnd() {
    return lastFocusEdit.getSelectionEnd();
  }

  /**
   * Applies only when no range is selected. The second argument is passed as the selection end
   * offset.
   */
  public void setEditorSelection(int index, int selectionCount) {
    if (lastFocusEdit.getSelectionStart() == lastFocusEdit.getSelectionEnd()) {
      lastFocusEdit.setSelection(index, selectionCount);
    }
  }

  /**
   * Calls startMonitor on every edit. Insert, merge and restore paths call areStopMonitor before
   * their programmatic changes and this afterwards.
   */
  public void areStartMonitor() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);
      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        aredit.startMonitor();
      }
    }
  }

  /**
   * Calls stopMonitor on every edit; it pairs with areStartMonitor around programmatic text
   * changes.
   */
  public void areStopMonitor() {
    for (int i = 1; i < allLayout.getChildCount(); i++) {
      View view = allLayout.getChildAt(i);
      if (view instanceof AREditText) {
        AREditText aredit = (AREditText) view;
        aredit.stopMonitor();
      }
    }
  }

  /**
   * Drops trailing characters at or below the space code, which covers spaces, tabs and line
   * breaks, so ab, space, newline becomes ab. The cast holds for the subsequences callers pass,
   * taken from an edit's Editable.
   */
  public Editable rtrim(CharSequence cs) {
    int i = cs.length();
    while (i > 0 && cs.charAt(i - 1) <= ' ') {
      i--;
    }
    return (Editable) cs.subSequence(0, i);
  }

  /**
   * Drops leading characters at or below the space code, so newline, space, cd becomes cd; the
   * cast has the same requirement as rtrim.
   */
  public Editable ltrim(CharSequence cs) {
    int len = cs.length();
    int st = 0;
    while (st < len && cs.charAt(st) <= ' ') {
      st++;
    }
    return (Editable) cs.subSequence(st, len);
  }

  /**
   * Sizes the view from getBitmapHeight before loading, so the block holds its final height while
   * Glide loads the file at that size over a transparent placeholder.
   */
  private void setImageGlide(ImageView imageView, String imagePath, int imageWidth) {
    int imageHeight = getBitmapHeight(imagePath, imageWidth);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
    imageView.setLayoutParams(layoutParams);

    Utils.setImageGlide(
        Glide.with(getContext()),
        imageView,
        imagePath,
        R.drawable.rectangle_trans,
        imageWidth, imageHeight
    );
  }

  /**
   * Error placeholder inset by 1 dp on each side: width and dimen_72 height each shrink by two
   * paddings, and the margins restore the outer size.
   */
  private void setEmptyView(ImageView imageView, int imageWidth) {
    int viewHeight = getResources().getDimensionPixelSize(R.dimen.dimen_72);
    int padding = Utils.dp2px(1.0F);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth - padding * 2, viewHeight - padding * 2);
    layoutParams.setMargins(padding, padding, padding, padding);

    imageView.setLayoutParams(layoutParams);
    imageView.setBackgroundResource(R.drawable.rounded_audio);
    imageView.setImageResource(R.drawable.ic_iv_photo_error);
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.FIT_START);
  }

  private void setVideoLayout(JZVideoPlayerStandard videoPlayer, CardView videoCardView, int videoWidth, int videoHeight) {
    FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
    videoPlayer.setLayoutParams(parentLayoutParams);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
    videoCardView.setLayoutParams(layoutParams);
  }

  /**
   * Loads the frame 15 seconds in, as Glide reads the value in microseconds, into the thumbnail
   * view and saves it under imageName in the image directory unless a file by that name already
   * exists.
   */
  private void setVideoGlide(ImageView imageView, String videoPath, String imageName, int videoWidth, int videoHeight) {
    Glide.with(this)
        .asBitmap()
        .load(videoPath)
        .apply(new RequestOptions()
            .frame(15000000)
            .override(videoWidth, videoHeight)
            .error(R.drawable.ic_empty_video))
        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
        .into(new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            imageView.setImageBitmap(bitmap);

            File imageFile = new File(PathUtils.DIRECTORY_IMAGE, imageName);
            if (!imageFile.exists()) {
              BitmapUtils.saveBitmap(bitmap, PathUtils.DIRECTORY_IMAGE + imageName);
            }
          }

          @Override
          public void onLoadCleared(Drawable placeholder) { }
        });
  }
}
