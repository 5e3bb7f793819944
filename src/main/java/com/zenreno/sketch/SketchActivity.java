/*
 * Runs a sketch screen: an optional background image named by the imageName extra is loaded into a
 * SketchView. Tool buttons switch between drawing and erasing through popups whose settings take
 * effect when they are dismissed. SketchView reports changes through onDrawChanged, which enables
 * undo and redo. Saving writes a timestamped PNG to the image directory and returns its name as
 * the saveName extra with RESULT_OK, and leaving with strokes asks whether to save first. Every
 * exit through mFinish stores the stroke color and sizes in preferences, which initSketchView
 * reads on the next start.
 */
package com.zenreno.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.exifinterface.media.ExifInterface;

import cn.forward.androids.utils.ImageUtils;

import com.zenreno.dialog.CustomDialog;
import com.zenreno.dialog.drawing.DrawingPopupBrush;
import com.zenreno.dialog.drawing.DrawingPopupColor;
import com.zenreno.dialog.drawing.DrawingPopupEraser;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SketchActivity extends BaseActivity implements OnDrawChangedListener {
    /**
     * Name of the background image inside the image directory; null or empty when none was passed.
     */
    private String mSourceName = "";
    private SketchView sketchView;
    private View penColor;
    private TextView penSize;
    private ImageView penHand, brushColor, penEraser;
    private ImageView undo, redo;
    /**
     * Ids of the three tool views, among which setSingleSelected keeps one selected.
     */
    private ArrayList<Integer> mPenIds = new ArrayList<>();
    /**
     * The dialog most recently shown; the button listeners below dismiss whichever dialog is
     * stored here.
     */
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_acitivy);
        findViews();
        initSketchView();
        backPressedCallback();
    }

    private void findViews() {
        sketchView = findViewById(R.id.sketchView);
        penColor = findViewById(R.id.item_pen_color);
        penSize = findViewById(R.id.item_pen_size);
        penHand = findViewById(R.id.item_pen_hand);
        brushColor = findViewById(R.id.drawing_brush_color);
        penEraser = findViewById(R.id.drawing_pen_eraser);
        undo = findViewById(R.id.btn_undo);
        redo = findViewById(R.id.btn_redo);
    }

    private void initSketchView() {
        mSourceName = getIntent().getStringExtra("imageName");
        // Without a name, or when no bitmap can be created, the canvas starts with no background.
        if (!TextUtils.isEmpty(mSourceName)) {
            Bitmap bitmap = ImageUtils.createBitmapFromPath(PathUtils.DIRECTORY_IMAGE + mSourceName, this);
            if (bitmap != null) {
                sketchView.setBackgroundBitmap(this, bitmap);
            }
        }
        sketchView.setOnDrawChangedListener(this);

        mPenIds.add(penHand.getId());
        mPenIds.add(brushColor.getId());
        mPenIds.add(penEraser.getId());

        // color
        int c = Utils.pref.getInt("drawingBrushColor", -16718337);

        // size
        int brush = Utils.pref.getInt("drawingBrushSize", 8);
        // Stored sizes are in dp, as mFinish writes them, and are converted to pixels for the
        // view; missing values fall back to 8 and 18 dp.
        int eraser = Utils.pref.getInt("drawingEraserSize", 18);
        sketchView.setMode(0);
        sketchView.setStrokeColor(c);
        sketchView.setStrokeSize(Utils.dp2px(brush));
        sketchView.setEraserSize(Utils.dp2px(eraser));
        penColor.setBackgroundColor(c);
        penSize.setText(Utils.doubleString(brush));
        setSingleSelected(penHand);
        // Nothing can be undone or redone until the first onDrawChanged call.
        undo.setEnabled(false);
        redo.setEnabled(false);
    }

    /**
     * Dialog button handlers handed to CustomDialog; each dismisses the stored dialog before
     * acting.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customDialog.dismiss();
        }
    };
    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sketchView.clear();
            customDialog.dismiss();
        }
    };
    public View.OnClickListener doNotSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customDialog.dismiss();
            // Leaves without writing a file, though mFinish still stores the tool settings.
            mFinish();
        }
    };
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customDialog.dismiss();
            save();
        }
    };

    /**
     * Nothing happens when the view gives no bitmap or the file cannot be written. Otherwise the
     * file is saved, the result is set and the screen finishes.
     */
    public void save() {
        Bitmap b = sketchView.getBitmap();
        if (b != null) {
            // The name is the current time to the second plus _s.png, and only this bare name, not
            // the full path, is returned to the caller.
            String name = getTime() + "_s.png";
            if (saveBitmap(b, PathUtils.DIRECTORY_IMAGE + name)) {
                setIntent(name);
            }
        }
    }

    protected String getTime() {
        // Locale.US keeps the file name digits independent of the device locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private boolean saveBitmap(Bitmap b, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so Android ignores the quality value 90; the returned flag tells
            // whether encoding succeeded.
            boolean ok = b.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies each listed EXIF tag present in the from file into the to file and writes them; a
     * missing file is ignored, while other I/O errors propagate.
     */
    public void copyExif(String from, String to) throws IOException {
        try {
            ExifInterface oldexif = new ExifInterface(from);
            final String[] attributes = {"DateTime", "DateTimeDigitized", "ExposureTime", "Flash", "FocalLength", "GPSAltitude", "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp", "Make", "Model",
                    "Orientation", "SubSecTime", "WhiteBalance"};
            ExifInterface newexif = new ExifInterface(to);
            // The bound 19 equals the number of names in attributes; tags absent from the source
            // are skipped, not cleared in the target.
            for (int i = 0; i < 19; i++) {
                String att = oldexif.getAttribute(attributes[i]);
                if (att != null) {
                    newexif.setAttribute(attributes[i], att);
                }
            }
            newexif.saveAttributes();
        } catch (FileNotFoundException e) {
        }
    }

    public void onClick(View v) {
        DrawingPopupColor ncp;
        DrawingPopupEraser dpe;
        DrawingPopupBrush dpb;
        switch (v.getId()) {
            case R.id.drawing_pen_hand_container:
                sketchView.setMode(0);
                setSingleSelected(penHand);
                // The popup gets the stroke size in dp and the current color; its choices apply
                // only when it is dismissed.
                dpb = new DrawingPopupBrush(SketchActivity.this, Utils.px2dp(sketchView.getStrokeSize()), sketchView.getStrokeColor());
                dpb.setOnDismissListener(dialog -> {
                    // Color and opacity are merged into a hex string and parsed back to an int, so
                    // getAlphaHex must return a form Color.parseColor accepts or it throws.
                    String color = Utils.getAlphaHex(dpb.getPaintColor(), dpb.getOpacity());
                    sketchView.setStrokeColor(Color.parseColor(color));
                    sketchView.setStrokeSize(Utils.dp2px(dpb.getBrushSize()));
                    penColor.setBackgroundColor(Color.parseColor(color));
                    penSize.setText(Utils.doubleString(dpb.getBrushSize()));
                });
                dpb.show();
                break;
            case R.id.drawing_brush_color:
                sketchView.setMode(0);
                setSingleSelected(brushColor);
                ncp = new DrawingPopupColor(SketchActivity.this, sketchView.getStrokeColor());
                ncp.setOnDismissListener(dialog -> {
                    // On dismiss the color is saved and applied, the size label refreshed, and
                    // selection returns to the hand tool.
                    ncp.savePopupColor();
                    String color = Utils.getAlphaHex(ncp.getPaintColor(), ncp.getOpacity());
                    sketchView.setStrokeColor(Color.parseColor(color));
                    penColor.setBackgroundColor(Color.parseColor(color));
                    penSize.setText(Utils.doubleString(Utils.px2dp(sketchView.getStrokeSize())));
                    setSingleSelected(penHand);
                });
                ncp.show();
                break;
            case R.id.drawing_pen_eraser:
                // The eraser uses mode 1; both drawing tools use mode 0.
                sketchView.setMode(1);
                setSingleSelected(penEraser);
                dpe = new DrawingPopupEraser(SketchActivity.this, Utils.px2dp(sketchView.getEraserSize()), sketchView.getStrokeColor());
                dpe.setOnDismissListener(dialog -> {
                    sketchView.setEraserSize(Utils.dp2px(dpe.getEraserSize()));
                    // The E prefix marks the label as showing eraser size rather than brush size.
                    penSize.setText("E" + Utils.doubleString(dpe.getEraserSize()));
                });
                dpe.show();
                break;
            case R.id.drawing_save:
                // With no strokes there is nothing to save, so the screen closes without writing a
                // file.
                if (sketchView.getPaths().isEmpty()) {
                    mFinish();
                    return;
                }
                save();
                break;
            case R.id.drawing_clear:
                if (sketchView.isEmptyCanvas()) {
                    return;
                }
                customDialog = new CustomDialog(this, getString(R.string.drawing_006),
                        getString(R.string.drawing_007), getString(R.string.dialog_01),
                        getString(R.string.dialog_03), cancelClickListener, clearClickListener);
                customDialog.show();
                break;
            case R.id.btn_undo:
                // Undo and redo only call the view; the button states are updated in
                // onDrawChanged, not here.
                sketchView.undo();
                break;
            case R.id.btn_redo:
                sketchView.redo();
                break;
        }
    }

    /**
     * Selects the tool whose id matches v and deselects the rest, so v should be one of the views
     * in mPenIds.
     */
    private void setSingleSelected(View v) {
        for (int id : mPenIds) {
            if (id == v.getId()) {
                findViewById(id).setSelected(true);
                continue;
            }
            findViewById(id).setSelected(false);
        }
    }

    @Override
    public void onDrawChanged() {
        // Undo is enabled while any stroke remains, redo while the view holds undone strokes.
        boolean canUnDraw = !sketchView.getPaths().isEmpty();
        boolean canReDraw = sketchView.getUndoneCount() > 0;
        undo.setEnabled(canUnDraw);
        redo.setEnabled(canReDraw);
    }

    private void setIntent(String name) {
        // The launching intent is reused as the result, carrying saveName alongside the extras it
        // arrived with.
        Intent intent = getIntent();
        intent.putExtra("saveName", name);
        setResult(RESULT_OK, intent);
        mFinish();
    }

    private void mFinish() {
        // finish() only schedules the close, so the preference writes below still run; sizes go
        // back to dp to match initSketchView.
        finish();
        Utils.savePrefs("drawingBrushColor", sketchView.getStrokeColor());
        Utils.savePrefs("drawingBrushSize", Utils.px2dp(sketchView.getStrokeSize()));
        Utils.savePrefs("drawingEraserSize", Utils.px2dp(sketchView.getEraserSize()));
    }

    private void backPressedCallback() {
        // The callback is created enabled, so back presses go to backAction instead of closing the
        // screen directly.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        // With no strokes the screen closes at once; otherwise a dialog offers to leave without
        // saving or to save first.
        if (sketchView.getPaths().isEmpty()) {
            mFinish();
        } else {
            customDialog = new CustomDialog(SketchActivity.this, getString(R.string.dialog_07), getString(R.string.drawing_008),
                    getString(R.string.dialog_06), getString(R.string.dialog_07),
                    doNotSaveClickListener, saveClickListener);
            customDialog.show();
        }
    }

}
