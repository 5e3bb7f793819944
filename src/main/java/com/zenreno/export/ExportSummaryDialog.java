/*
 * Shows how many memos will be exported and, on confirm, runs a chained export into a timestamped
 * folder under the export path. The chain builds JSON from the memos and all tags, writes it to a
 * .json file, and encrypts it to .jsn in the background. It then zips the referenced memo and tag
 * images, or the database path when there are none, showing progress, and encrypts the zip to
 * .ase. Each step starts the next from its completion callback, and the unencrypted input of each
 * encryption step is deleted afterwards. The mode field drives the positive button: 0 starts the
 * export, and 1 and 2 only dismiss; failures show numbered codes 401 to 405.
 */
package com.zenreno.export;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.loadingview.CircularZoom;
import com.zenreno.lib.zip.leo618.IZipCallback;
import com.zenreno.lib.zip.leo618.ZipManager;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.HtmlUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportSummaryDialog extends Dialog {

    // Property - Context
    private Context context;

    // Property - View
    private TextView content, description, percent, positive, negative;
    private ProgressBar progressBar;
    /**
     * Spinner shown in place of the progress bar while the zip is being encrypted.
     */
    private CircularZoom loading;

    // Property - Array
    private ArrayList<Memo> memoArray;

    // Property - String
    private String period, exportPath, time;

    // Property - int
    private int mode;

    // Listener
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.positive:
                    switch (mode) {
                        // Mode changes from 0 to 2 before the export starts, so a later press only
                        // dismisses; the button stays invisible until the export finishes or
                        // fails.
                        case 0: // Proceed
                            content.setText(context.getString(R.string.vivi_140));
                            percent.setVisibility(View.VISIBLE);
                            positive.setVisibility(View.INVISIBLE);
                            negative.setVisibility(View.GONE);
                            mode = 2;
                            exportData();
                            break;
                        // The no-data and finished states both just close the dialog.
                        case 1: // No Data
                        case 2: // Confirm
                            dismiss();
                            break;
                    }
                    break;

                case R.id.negative:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Mode 0 offers the export for memoArray, and 1 shows a message with no export; period is
     * formatted into the description text.
     */
    public ExportSummaryDialog(Context context, ArrayList<Memo> memoArray, String period, int mode) {
        super(context, R.style.Dialog);
        this.context = context;
        this.memoArray = memoArray;
        this.period = period;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_export_summary_dialog);

        // Property - View
        content = (TextView) findViewById(R.id.export_content);
        description = (TextView) findViewById(R.id.export_description);
        progressBar = (ProgressBar) findViewById(R.id.export_progressbar);
        percent = (TextView) findViewById(R.id.export_percent);
        loading = (CircularZoom) findViewById(R.id.export_loading);
        positive = (TextView) findViewById(R.id.positive);
        negative = (TextView) findViewById(R.id.negative);

        // Set Data
        description.setText(String.format(context.getString(R.string.setting_122), period));
        // Circle zoom color
        loading.setViewColor(ContextCompat.getColor(context, R.color.colorPrimary));

        switch (mode) {
            case 0:
                // With an empty list, mode becomes 1, so the positive button only dismisses and no
                // export can start.
                int count = memoArray.size();
                if (count > 0) {
                    content.setText(String.format(context.getString(R.string.vivi_118), count));
                    positive.setText(context.getString(R.string.dialog_21));
                } else {
                    content.setText(context.getString(R.string.setting_127));
                    progressBar.setVisibility(View.GONE);
                    negative.setVisibility(View.GONE);
                    mode = 1;
                }
                break;
            case 1:
                // Mode 1 shows a fixed message and hides the progress bar and the cancel button.
                content.setText(context.getString(R.string.setting_121));
                progressBar.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
                break;
        }

        // Listener
        positive.setOnClickListener(mClickListener);
        negative.setOnClickListener(mClickListener);
    }

    /**
     * After click Export Button
     */
    private void exportData() {
        // One timestamp names the folder and every output of this run, e.g.
        // tagn_<time>/<time>.json, .jsn, .zip and .ase.
        time = Utils.getTime();
        exportPath = PathUtils.STORAGE_EXPORT + "tagn_" + time;
        PathUtils.createDirectory(exportPath);
        JSONObject mJSon = toJSonObject();
        // A null object means JSON building failed (code 401); a failed file write is code 402.
        if (mJSon != null) {
            String jsonFilePath = exportPath + File.separator + time + ".json";
            if (writeJSonToFile(mJSon, jsonFilePath)) {
                String encFilePath = exportPath + File.separator + time + ".jsn";
                // Encrypting the JSON runs in the background; its completion starts the zip step.
                new EncFileByKey(jsonFilePath, encFilePath, 1).execute();
            } else {
                showErrorMessage(402);
            }
        } else {
            showErrorMessage(401);
        }
    }

    /**
     * Export JSon Object
     */
    public JSONObject toJSonObject() {
        try {
            JSONObject mJSon = new JSONObject();
            // App
            mJSon.put("app", "tagn");

            // Memo
            JSONArray memo = new JSONArray();
            // Each memo becomes one object; its image field holds photo data pulled from the memo
            // HTML.
            for (Memo m : memoArray) {
                // HTML
                String html = m.getHtml();
                // Image
                String image = HtmlUtils.getPhotoJSonFromHtml(html);

                JSONObject tmp = new JSONObject();
                tmp.put("id", m.getId());
                tmp.put("created", m.getCreated());
                tmp.put("edited", m.getEdited());
                // Title and font are written as empty strings for every memo.
                tmp.put("title", "");
                tmp.put("html", html);
                tmp.put("note", m.getNote());
                tmp.put("image", image);
                tmp.put("tag", m.getTag());
                tmp.put("color", m.getBgColor());
                tmp.put("font", "");
                tmp.put("favorite", m.getFavorite());
                tmp.put("trashed", m.getTrashed());
                memo.put(tmp);
            }
            mJSon.put("memo", memo);

            // Tag
            ArrayList<Tag> tagArray = Utils.db.getAllTagPos();
            JSONArray tag = new JSONArray();
            for (Tag t : tagArray) {
                JSONObject tmp1 = new JSONObject();
                tmp1.put("id", t.getId());
                tmp1.put("name", t.getName());
                tmp1.put("color", t.getColor());
                tmp1.put("image", t.getImage());
                tmp1.put("position", t.getPosition());
                tag.put(tmp1);
            }
            mJSon.put("tag", tag);
            return mJSon;

        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null tells exportData the build failed.
            return null;
        }
    }

    /**
     * Write JSon object to file
     */
    private boolean writeJSonToFile(JSONObject json, String filePath) {
        File file = new File(filePath);
        FileWriter writer = null;
        boolean writeOK;
        try {
            writer = new FileWriter(file);
            writer.write(json.toString());
            // The flag becomes true only after the whole string is written; any IOException,
            // including failure to open the file, returns false.
            writeOK = true;
        } catch (IOException e) {
            writeOK = false;
        } finally {
            // The writer is null when the file could not be opened
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return writeOK;
    }

    /**
     * Zip files
     */
    private void zipFiles(ArrayList<Memo> exportData) {
        // Zip file list
        ArrayList<File> file = new ArrayList<>();

        // Memo Image
        for (Memo m : exportData) {
            String html = m.getHtml();
            if (!Utils.isEmpty(html)) {
                // The HTML is split on a separator marker into segments; a segment starting with
                // the image prefix names a file after that five-character prefix, which
                // substring(5) skips.
                String[] sContents = html.split("\u3014\u2235\u3015");
                for (String sContent : sContents) {
                    if (sContent.startsWith("\u3014img\u3015")) {
                        File image = new File(PathUtils.DIRECTORY_IMAGE + sContent.substring(5));
                        // Missing image files are skipped, so the zip holds only files that exist.
                        if (image.exists()) {
                            file.add(image);
                        }
                    }
                }
            }
        }

        // Tag image
        ArrayList<Tag> tagArray = Utils.db.getAllTagPos();
        for (Tag t : tagArray) {
            String tagImage = t.getImage();
            if (!TextUtils.isEmpty(tagImage)) {
                // Tag images are looked up in the same image directory as memo images.
                File file_tag = new File(PathUtils.DIRECTORY_IMAGE + tagImage);
                if (file_tag.exists()) {
                    file.add(file_tag);
                }
            }
        }

        // DB file
        if (file.isEmpty()) {
            file.add(new File(PathUtils.DIRECTORY_DATABASE));
        }

        // Zip image folder
        zip(file);
    }

    /**
     * Zip
     */
    public void zip(ArrayList<File> files) {
        // The zip is written into the same run folder as the JSON outputs.
        final String zipPath = exportPath + File.separator + time + ".zip";
        ZipManager.zip(files, zipPath, new IZipCallback() {
            @Override
            public void onStart() {
                content.setText(context.getString(R.string.vivi_133));
            }

            @Override
            public void onProgress(int percentDone) {
                // Each progress value drives both the animated bar and the percent label.
                progressUpdate(percentDone);
                percent.setText(percentDone + "%");
            }

            @Override
            public void onFinish(boolean success) {
                if (success) {
                    // A successful zip is encrypted to .ase as file type 2; a failed zip shows
                    // code 405.
                    String encFilePath = exportPath + File.separator + time + ".ase";
                    new EncFileByKey(zipPath, encFilePath, 2).execute();
                } else {
                    showErrorMessage(405);
                }
            }
        });
    }

    /**
     * ProgressBar
     */
    protected void progressUpdate(Integer percentDone) {
        // Animates from the current progress to the new value over 100 ms instead of jumping.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", percentDone);
        anim.setDuration(100);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /**
     * Show error message
     */
    private void showErrorMessage(int errorCode) {
        // The message includes the failing step's code; the positive button comes back as a close
        // button, and because mode is already 2 it only dismisses. The temp directory is then
        // emptied.
        content.setText(String.format(context.getString(R.string.vivi_129), errorCode));
        if (loading.getVisibility() == View.VISIBLE) {
            loading.stopAnim();
            loading.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        percent.setVisibility(View.INVISIBLE);
        positive.setText(context.getString(R.string.dialog_03));
        positive.setVisibility(View.VISIBLE);

        // Clean temp directory
        PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
    }

    /**
     * Encrypt file
     */
    private class EncFileByKey extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        // Property - String
        String inputPath, outputPath;
        // Property - int
        int fileType; // 1: JSon, 2: Zip

        // Initialize Constructor
        private EncFileByKey(String inputPath, String outputPath, int fileType) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            content.setText(context.getString(R.string.vivi_132));
            // Only the zip step swaps the progress bar for the spinner, since the encryption loop
            // reports no progress.
            if (fileType == 2) {
                progressBar.setVisibility(View.INVISIBLE);
                percent.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                loading.startAnim(100);
            }
        }

        @Override
        protected Boolean doInBackground(Void v) {
            try (FileInputStream fis = new FileInputStream(inputPath);
                 FileOutputStream fos = new FileOutputStream(outputPath)) {
                // The Cipher comes from AES.encFileByKey, which sets its algorithm and mode.
                Cipher cipher = AES.encFileByKey("YOUR_SECRET_KEY_");
                CipherOutputStream cos = new CipherOutputStream(fos, cipher);
                int count = 0;
                byte[] b = new byte[1024];
                // Copies the file in 1024-byte chunks through the cipher stream until read returns
                // -1 at end of file.
                while ((count = fis.read(b)) != -1) {
                    cos.write(b, 0, count);
                }
                // Closing the CipherOutputStream finishes the cipher and writes its final block;
                // without this the encrypted output would be incomplete.
                cos.flush();
                cos.close();
                fis.close();
                return true;
            } catch (Exception e) {
                // Any exception, from cipher setup or file I/O, is reported as failure.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Runs on the UI thread; after either outcome, the unencrypted input file is deleted.
            if (result) {
                if (fileType == 1) {
                    // A successful JSON step continues to zipping; a successful zip step shows the
                    // finished state with the folder name.
                    zipFiles(memoArray);
                } else {
                    content.setText(context.getString(R.string.vivi_127));
                    description.setText("tagn_" + time);
                    progressBar.setVisibility(View.VISIBLE);
                    loading.stopAnim();
                    loading.setVisibility(View.INVISIBLE);
                    positive.setText(context.getString(R.string.dialog_03));
                    positive.setVisibility(View.VISIBLE);
                }
            } else {
                // Code 403 marks a failed JSON encryption and 404 a failed zip encryption.
                showErrorMessage(fileType == 1 ? 403 : 404);
            }
            // Delete the unencrypted input file
            PathUtils.DeleteFile(inputPath);
        }
    }

}
