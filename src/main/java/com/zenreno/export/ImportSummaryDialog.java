/*
 * Imports a backup from a document tree: a folder holding one encrypted .jsn file and one
 * encrypted .ase file is copied into the temporary directory. The .jsn file is decrypted to JSON,
 * and its memos and tags are written to the database. The .ase file is then decrypted to a zip,
 * and the images unpacked from it are copied into the image directory. Each stage is an
 * asynchronous task whose onPostExecute starts the next, so the order copy, decrypt JSON, parse,
 * decrypt data, unzip, copy images is fixed. The memo and tag objects collected while parsing are
 * shared state, read by the image stage and by isImportSuccessful. A failing stage ends the chain
 * through showErrorMessage with its own code.
 */
package com.zenreno.export;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.lib.loadingview.CircularZoom;
import com.zenreno.lib.zip.leo618.IZipCallback;
import com.zenreno.lib.zip.leo618.ZipManager;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that runs the whole import as soon as it is created and reports progress, the final
 * summary or a numbered error; the positive button only dismisses it.
 */
public class ImportSummaryDialog extends Dialog {

    private Context c;
    private TextView content, positive, percent;
    private ProgressBar progressBar;
    private CircularZoom loading;
    /**
     * Tree URI of the chosen folder; it is read once, in onCreate.
     */
    private Uri uri;

    /**
     * Memo objects actually stored by the parse stage, in input order; their "image" fields drive
     * the image copy, and their count is the imported total shown in the summary.
     */
    ArrayList<JSONObject> jsonMemoObjects = new ArrayList<>();
    /**
     * Tag objects created during parsing, kept so that their images are copied too.
     */
    ArrayList<JSONObject> jsonTagObjects = new ArrayList<>();
    /**
     * Memos skipped because the database already held one with the same "created" value.
     */
    int excludeCount = 0;

    public ImportSummaryDialog(Context c, Uri uri){
        super(c, R.style.Dialog);
        this.c = c;
        this.uri = uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_import_summary_dialog);

        // Views are bound before scopedStorage runs, since it and every later stage write to them.
        content = findViewById(R.id.import_content);
        progressBar = findViewById(R.id.import_progressbar);
        percent = findViewById(R.id.import_percent);
        loading = findViewById(R.id.import_loading);
        positive = findViewById(R.id.positive);
        loading.setViewColor(ContextCompat.getColor(c, R.color.colorPrimary));
        positive.setOnClickListener(view -> dismiss());

        scopedStorage(uri);
    }

    /**
     * Checks the top level of the tree before any copying: it must hold exactly two entries, one
     * with the .jsn extension and one with .ase. For example, three entries, or two .jsn files,
     * leave a flag false, and the dialog shows the settings_054 message with its button instead.
     */
    private void scopedStorage(Uri Uri){
        boolean jsnFile = false;
        boolean aseFile = false;

        DocumentFile root = DocumentFile.fromTreeUri(c, Uri);
        if (root != null) {
            DocumentFile[] files = root.listFiles();
            if(files.length == 2){
                for (DocumentFile file: files) {
                    String extension = PathUtils.getExtension(file.getName());
                    if(".jsn".equals(extension))
                        jsnFile = true;
                    if(".ase".equals(extension))
                        aseFile = true;
                }
            }
        }

        if(jsnFile && aseFile)
            new ScopedStorageAsync(root).execute();
        else {
            content.setText(c.getString(R.string.settings_054));
            positive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First stage: copies the whole selected tree into the temporary directory so that later
     * stages can read plain files.
     */
    public class ScopedStorageAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        DocumentFile root;
        File tempDir;

        protected ScopedStorageAsync(DocumentFile root) {
            this.root = root;
        }

        @Override
        protected void onPreExecute() {
            content.setText(c.getString(R.string.vivi_128));
            // The temporary directory is emptied first because later stages find their input by
            // scanning it for .jsn and .ase names, and leftovers from an earlier run would be
            // picked up too.
            tempDir = PathUtils.createDirectory(PathUtils.DIRECTORY_TEMP);
            PathUtils.cleanDirectory(tempDir);
        }

        @Override
        protected Boolean doInBackground(Void v) {
            return  DirCopy(root, tempDir);
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if(bool){
                // Starts one decryption per .jsn file found; the check in scopedStorage allowed
                // only one top-level .jsn entry.
                File[] files = tempDir.listFiles();
                for (File file: files) {
                    String fileName = file.getName();
                    if(".jsn".equals(PathUtils.getExtension(fileName))){
                        new DecFileByKey(tempDir + File.separator + fileName, tempDir + File.separator + "jsn.json", 1).execute();
                    }
                }
            } else
                showErrorMessage(411);
        }
    }

    /**
     * Recursively copies every entry of a document tree into outputLocation, recreating
     * subdirectories. It returns false at the first entry that fails, and files copied before it
     * stay in place. Each file is opened read-only through the content resolver, and its bytes are
     * moved with one FileChannel.transferTo call.
     */
    public boolean DirCopy(DocumentFile sourceLocation, File outputLocation) {
        DocumentFile[] files = sourceLocation.listFiles();
        for (DocumentFile file:files) {
            File targetLocation = new File(outputLocation.getAbsolutePath(), file.getName());
            if (file.isDirectory()) {
                targetLocation.mkdirs();
                // Recur Copy
                if (!DirCopy(file, targetLocation)) return false;
            } else {
                try {
                    ParcelFileDescriptor parcelFileDescriptor = c.getContentResolver().openFileDescriptor(file.getUri(),"r");
                    FileChannel inChannel = new FileInputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
                    FileChannel outChannel = null;
                    try {
                        outChannel = new FileOutputStream(targetLocation).getChannel();
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } catch (IOException e) {
                        return false;
                    } finally {
                        // Channels and the descriptor are closed in finally so they are released
                        // on both the success and the failure path; close errors are ignored
                        // because the copy result is already decided.
                        try {
                            if (inChannel != null)
                                inChannel.close();
                            if (outChannel != null)
                                outChannel.close();
                            parcelFileDescriptor.close();
                        } catch (IOException e) {/*Ignore*/}
                    }
                } catch (Exception e) {
                    // Any other failure, such as openFileDescriptor throwing, also ends the copy
                    // with false.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Decrypts one file from inPath to outPath; fileType 1 means the JSON file and leads to
     * parsing, while any other value means the data archive and leads to unzipping.
     */
    private class DecFileByKey extends AsyncTaskExecutorService<Void, Integer, Boolean> {

        String inPath, outPath;
        int fileType;

        private DecFileByKey(String inPath, String outPath, int fileType){
            this.inPath = inPath;
            this.outPath = outPath;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            // Swaps the progress bar for the spinning loader while decryption runs, since this
            // task reports no progress.
            content.setText(c.getString(R.string.vivi_136));
            progressBar.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);
            loading.startAnim(160);
        }

        @Override
        protected Boolean doInBackground(Void v) {
            try (FileInputStream fin = new FileInputStream(inPath);
                 FileOutputStream fout = new FileOutputStream(outPath)) {
                // The cipher comes from AES.decFileByKey, and the input is decrypted as it is read
                // through the CipherInputStream.
                Cipher cipher = AES.decFileByKey("YOUR_SECRET_KEY_");
                CipherInputStream cin = new CipherInputStream(fin, cipher);
                byte[] buffer = new byte[1024];
                int offset;
                // Copies decrypted bytes in 1024-byte chunks until read returns -1; any exception,
                // including a decryption failure, makes the task return false.
                while ((offset = cin.read(buffer)) != -1) {
                    fout.write(buffer, 0, offset);
                }
                fout.flush();
                fout.close();
                cin.close();

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if(bool){
                // The names used here must match the outPath given when the task was created:
                // jsn.json for type 1 and ase.zip for type 2. Error 412 marks a failed JSON
                // decryption and 413 a failed data decryption.
                if(fileType == 1) //jsonFile
                    importJSonFile("jsn.json");
                else //dataFile
                    unZip("ase.zip");
            } else
                showErrorMessage((fileType == 1) ? 412 : 413);
        }
    }

    private void importJSonFile(String jsonName) {
        // 0. json 파일 읽기
        String json = getJsonString(jsonName);
        // An empty string, which getJsonString returns on a read error, ends the import with code
        // 414.
        if(!TextUtils.isEmpty(json)){
            new JsonParsingAsync(json, jsonName).execute();

        } else
            showErrorMessage(414);
    }

    /**
     * Reads the decrypted JSON written by DecFileByKey into one buffer sized by available() and
     * decodes it as UTF-8. On IOException the stack trace is printed and an empty string is
     * returned.
     */
    private String getJsonString(String jsonName) {
        String json = "";
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(PathUtils.DIRECTORY_TEMP + jsonName));
            byte[] bytes = new byte[buf.available()];

            buf.read(bytes);
            buf.close();
            json = new String(bytes, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Parses the decrypted JSON on a background thread and writes new memos and tags to the
     * database.
     */
    private class JsonParsingAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        String json;
        String jsonName;

        private JsonParsingAsync(String json, String jsonName){
            this.json = json;
            this.jsonName = jsonName;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void v) {

            try {
                // The top-level object must have "app" and a "memo" array, or a JSONException
                // makes the stage fail with 415. "tag" is optional, and without it no tags are
                // created.
                JSONObject jObject = new JSONObject(json);
                String app = jObject.getString("app");
                JSONArray tagArray = (jObject.has("tag")) ? jObject.getJSONArray("tag") : null;

                JSONArray jArray = jObject.getJSONArray("memo");
                for (int i = 0 ; i < jArray.length() ; i++) {

                    JSONObject subObject = jArray.getJSONObject(i);
                    // The "created" value serves as the duplicate key: a memo whose value already
                    // returns rows is counted in excludeCount and not stored. Memos stored before
                    // a JSONException remain stored.
                    if (Utils.db.getExistingMemos(subObject.getString("created")).isEmpty()) {
                        CreateMemoAction(app, subObject, tagArray);
                        // Added only after CreateMemoAction has returned, so the list holds just
                        // the stored memos.
                        jsonMemoObjects.add(subObject);
                    } else
                        excludeCount += 1;
                }
            } catch (JSONException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if(bool){
                File tempDir = new File(PathUtils.DIRECTORY_TEMP);
                File[] files = tempDir.listFiles();
                for (File file: files) {
                    String fileName = file.getName();
                    if(".ase".equals(PathUtils.getExtension(fileName))){
                        // Only the first .ase file found is decrypted; break stops the scan.
                        new DecFileByKey(tempDir + File.separator + fileName, tempDir + File.separator + "ase.zip", 2).execute();
                        break;
                    }
                }
            } else
                showErrorMessage(415);
        }
    }

    /**
     * Builds a Memo from one JSON memo, converting html, colour and trashed state from the source
     * app's format, then creates any missing tags it names and finally stores the memo. Title and
     * reminder are always empty. Missing keys throw a JSONException to the caller.
     */
    private void CreateMemoAction(String app, JSONObject subObject, JSONArray tagArray) throws JSONException {

        String html = importTagnHtml(app, subObject.getString("html"));
        String bgColor = importTagnColor(app, subObject.getString("color"));
        int trashed = importTagnTrashed(app, subObject.getInt("trashed"));

        Memo memo = new Memo();
        memo.setCreated(subObject.getString("created"));
        memo.setEdited(subObject.getString("edited"));
        memo.setTitle("");
        memo.setHtml(html);
        memo.setNote(subObject.getString("note"));
        memo.setReminder("");
        memo.setTag(subObject.getString("tag"));
        memo.setBgColor(bgColor);
        memo.setFavorite(subObject.getInt("favorite"));
        memo.setTrashed(trashed);

        if(tagArray != null){
            String tag = subObject.getString("tag");
            if (!TextUtils.isEmpty(tag)){
                // The tag field lists names joined by the field separator. For each name that
                // isExistingTags rejects, every tag object in tagArray with an equal "name" is
                // created, so duplicates in the array create duplicate tags. Tags are created
                // before the memo row.
                String[] tagNames = tag.split("\u2015");
                for (String tagName:tagNames) {
                    if(!Utils.db.isExistingTags(tagName)){
                        for (int i = 0 ; i < tagArray.length() ; i++) {
                            JSONObject TagObject = tagArray.getJSONObject(i);
                            if(tagName.equals(TagObject.getString("name"))){
                                CreateTagAction(TagObject);
                                jsonTagObjects.add(TagObject);
                            }
                        }
                    }
                }
            }
        }
        Utils.db.CreateMemo(memo);
    }

    private void CreateTagAction(JSONObject tagObjects) throws JSONException {
        Tag tag = new Tag();
        tag.setName(tagObjects.getString("name"));
        tag.setColor(tagObjects.getString("color"));
        tag.setImage(tagObjects.getString("image"));
        // New tags take the current tag count as their position, so they follow existing tags in
        // creation order.
        tag.setPosition(Utils.db.getAllTagCount());
        Utils.db.CreateTag(tag);
    }

    public void unZip(String zipName) {
        // Unzips the decrypted archive into the temporary directory; ZipManager's callbacks update
        // the dialog, success starts the image copy, and failure shows code 416.
        ZipManager.unzip(PathUtils.DIRECTORY_TEMP + zipName, PathUtils.DIRECTORY_TEMP, new IZipCallback() {
            @Override
            public void onStart() {
                // Hides the loader and shows the progress bar and percent label for the unzip.
                content.setText(c.getString(R.string.vivi_134));
                loading.stopAnim();
                loading.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                percent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                progressUpdate(progress);
                // The value shown on the label is capped at 100.
                percent.setText(String.format(c.getString(R.string.vivi_141), Math.min(progress, 100)));
            }

            @Override
            public void onFinish(boolean success) {
                if (success)
                    new ImportImagesAsync().execute();
                else
                    showErrorMessage(416);
            }
        });
    }

    /**
     * Last stage: copies the images named by imported memos and tags from the unzipped files into
     * the image directory, then shows the summary.
     */
    private class ImportImagesAsync extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        /**
         * Number of imported memos; it stays 0 when none were imported, and the isEmpty check
         * below then skips the division by total.
         */
        int total = 0;
        @Override
        protected void onPreExecute() {
            content.setText(c.getString(R.string.vivi_131));
        }

        @Override
        protected Boolean doInBackground(Void v) {
            int index = 0;
            try {
                if(!jsonMemoObjects.isEmpty()){
                    total = jsonMemoObjects.size();
                    for (JSONObject jsonMemoObject:jsonMemoObjects) {
                        String imgString = jsonMemoObject.getString("image");
                        if (!TextUtils.isEmpty(imgString)) {
                            // The image field holds names joined by the image separator. A name is
                            // copied only if it is non-empty, resolves inside both directories and
                            // exists in the temporary directory; otherwise it is skipped without
                            // error.
                            String[] images = imgString.split("\u3014%\u3015");
                            for (String image : images) {
                                if (!TextUtils.isEmpty(image) && isWithinDirectories(image) && PathUtils.fileExists(PathUtils.DIRECTORY_TEMP + image))
                                    PathUtils.CopyFile(new File(PathUtils.DIRECTORY_TEMP + image), new File(PathUtils.DIRECTORY_IMAGE + image));
                            }
                        }
                        index += 1;
                        // Progress counts memos, not images: with 4 memos, after the third one
                        // index is 3, and 300 / 4 gives 75.
                        publishProgress((index * 100) / total);
                    }
                }

                if(!jsonTagObjects.isEmpty()){
                    for (JSONObject jsonTagObject: jsonTagObjects) {
                        String image = jsonTagObject.getString("image");
                        if (!TextUtils.isEmpty(image) && isWithinDirectories(image) && PathUtils.fileExists(PathUtils.DIRECTORY_TEMP + image))
                            PathUtils.CopyFile(new File(PathUtils.DIRECTORY_TEMP + image), new File(PathUtils.DIRECTORY_IMAGE + image));
                    }
                }
            } catch (JSONException | IOException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer progress) {
            progressUpdate(progress);
            percent.setText(String.format(c.getString(R.string.vivi_141), Math.min(progress, 100)));
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if(bool){
                // The summary shows the number of imported memos and of skipped duplicates.
                content.setText(String.format(c.getString(R.string.vivi_125), total, excludeCount));
                percent.setVisibility(View.INVISIBLE);
                positive.setVisibility(View.VISIBLE);
            } else
                showErrorMessage(417);

            // The temporary directory is emptied whether the copy succeeded or failed.
            PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_TEMP));
        }
    }

    /**
     * A name passes only if it resolves inside both the temporary and the image directory, since
     * it is read from one and written into the other.
     */
    private static boolean isWithinDirectories(String image) {
        return isInsideDirectory(PathUtils.DIRECTORY_TEMP, image)
                && isInsideDirectory(PathUtils.DIRECTORY_IMAGE, image);
    }

    /**
     * Canonicalises base and baseDir + name, then checks the prefix with a trailing separator
     * added. For example, with base /d/tmp/ a name of ../x resolves to /d/x and fails, and the
     * added separator keeps /d/tmp2 from matching /d/tmp. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Animates the bar's progress property linearly from its current value to the target over 100
     * ms instead of jumping.
     */
    protected void progressUpdate(Integer progress) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(100);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    /**
     * Converts memo body markup from the source app into this app's entry format. Entries are
     * split on the entry separator, each five-character kind marker is stripped with substring(5),
     * and kept entries are re-joined with the separator only between them. Empty input gives "",
     * and "tagn" input is returned unchanged. Entries whose marker the app's branch does not
     * handle are dropped.
     */
    public String importTagnHtml (String app, String html){
        if(TextUtils.isEmpty(html))
            return "";
        else if("tagn".equals(app))
            return html;

        StringBuilder new_html = new StringBuilder();
        String[] htmlArray = html.split("\u3014\u2235\u3015");
        if("vivi".equals(app)){
            // split combined image/text entries into separate image and text entries
            boolean noTxtObj = false;
            for (String tag_html: htmlArray) {
                if(tag_html.startsWith("〔img〕")){
                    // For an image entry, the part before the decoration separator is split into
                    // images and then into fields, and only the first field of an image is kept;
                    // the text after the decoration separator becomes its own text entry.
                    String sub_tag = tag_html.substring(5);
                    String[] deco = sub_tag.split("\u3014\uff04\u3015");
                    String[] imgArr = deco[0].split("\u3014%\u3015");
                    String[] imgOption = imgArr[0].split("\u2015");
                    if(new_html.length() > 0)
                        new_html.append("\u3014\u2235\u3015");
                    new_html.append("〔img〕").append(imgOption[0]);
                    if(deco.length > 1){
                        if(new_html.length() > 0)
                            new_html.append("\u3014\u2235\u3015");
                        new_html.append("〔txt〕").append(deco[1]);
                        noTxtObj = false;
                    } else
                        noTxtObj = true;
                    if(imgArr.length > 1){ // a second image is attached
                        String[] opt2 = imgArr[1].split("\u2015");
                        if(new_html.length() > 0)
                            new_html.append("\u3014\u2235\u3015");
                        new_html.append("〔img〕").append(opt2[0]);
                        noTxtObj = true;
                    }
                } else if(tag_html.startsWith("〔txt〕")){
                    if(new_html.length() > 0)
                        new_html.append("\u3014\u2235\u3015");
                    String sub_tag = tag_html.substring(5);
                    // A vivi text entry keeps only its third field; with fewer than three fields
                    // it becomes an empty text entry.
                    String[] deco = sub_tag.split("\u2015");
                    if(deco.length > 2){
                        new_html.append("〔txt〕").append(deco[2]);
                    }else
                        new_html.append("〔txt〕");

                    noTxtObj = false;
                }
            }
            // Makes the result end with a text entry; for example, a single image entry with no
            // decoration becomes an image entry followed by an empty text entry.
            if(noTxtObj){
                if(new_html.length() > 0)
                    new_html.append("\u3014\u2235\u3015");
                new_html.append("〔txt〕");
            }
        } else if("pop".equals(app)) {
            for (String tag_html: htmlArray) {
                if(tag_html.startsWith("〔img〕")){
                    if(new_html.length() > 0)
                        new_html.append("\u3014\u2235\u3015");
                    String sub_tag = tag_html.substring(5);
                    // pop images keep only the first image before the image separator.
                    String[] imgArr = sub_tag.split("\u3014%\u3015");
                    new_html.append("〔img〕").append(imgArr[0]);
                } else if(tag_html.startsWith("〔txt〕")){
                    if(new_html.length() > 0)
                        new_html.append("\u3014\u2235\u3015");
                    String sub_tag = tag_html.substring(5);
                    // pop text has one fixed inline colour replaced with another; replaceAll reads
                    // its first argument as a regex, and none of its characters are special there.
                    sub_tag = sub_tag.replaceAll("color:#4A4A4A;", "color:#333333;");
                    new_html.append("〔txt〕").append(sub_tag);
                }
            }
        } else {
            for (String tag_html: htmlArray) {
                if(tag_html.startsWith("〔img〕")){
                    if(new_html.length() > 0)
                        new_html.append("\u3014\u2235\u3015");
                    String sub_tag = tag_html.substring(5);
                    new_html.append("〔img〕").append(sub_tag);
                } else if(tag_html.startsWith("〔txt〕")){
                    if(new_html.length() > 0)
                        new_html.append("\u3014\u2235\u3015");
                    String sub_tag = tag_html.substring(5);
                    new_html.append("〔txt〕").append(sub_tag);
                } else if(tag_html.startsWith("〔che〕")){
                    // Checklist entries keep only the part after the decoration separator and are
                    // dropped when there is none.
                    String sub_tag = tag_html.substring(5);
                    String[] deco = sub_tag.split("\u3014\uff04\u3015");
                    if(deco.length > 1){
                        if(new_html.length() > 0)
                            new_html.append("\u3014\u2235\u3015");
                        new_html.append("〔che〕").append(deco[1]);
                    }
                }
            }
        }
        return new_html.toString();
    }

    /**
     * Result is "colour, separator, pattern". "tagn" keeps its value as it is, "deco" keeps the
     * first field of its stored value, "memo" keeps the whole value, and any other app gets the
     * default colour.
     */
    private String importTagnColor(String app, String startBgColor){
        if("tagn".equals(app)){
            return startBgColor;
        } else if("deco".equals(app)){
            String[] bgColor = startBgColor.split("\u2015");
            return bgColor[0] + "\u2015" + Utils.PATTERN_00C;
        } else if("memo".equals(app)){
            return startBgColor + "\u2015" + Utils.PATTERN_00C;
        }
        return Utils.COLOR_00C + "\u2015" + Utils.PATTERN_00C;
    }

    private int importTagnTrashed(String app, int trashedCode){
        // Only a "memo" source with code 2 is mapped, to 0; every other value passes through
        // unchanged.
        if("memo".equals(app) && trashedCode == 2)
            return 0;

        return trashedCode;
    }

    /**
     * Shows the numbered error in the content text, stops the loader if it is running, resets the
     * bar to 0 and relabels the button so the user can close the dialog.
     */
    private void showErrorMessage(int error){
        content.setText(String.format(c.getString(R.string.vivi_129), error));

        if(loading.getVisibility() == View.VISIBLE){
            loading.stopAnim();
            loading.setVisibility(View.INVISIBLE);
        }

        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        percent.setVisibility(View.INVISIBLE);
        positive.setText(c.getString(R.string.dialog_03));
        positive.setVisibility(View.VISIBLE);
    }

    /**
     * True once this import has stored at least one memo; skipped duplicates don't count.
     */
    public boolean isImportSuccessful(){
        return jsonMemoObjects.size() > 0;
    }
}
