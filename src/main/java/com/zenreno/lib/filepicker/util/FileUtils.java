package com.zenreno.lib.filepicker.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zenreno.lib.filepicker.model.BreadModel;
import com.zenreno.tagndiary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Storage and path helpers of the file browser. Storage roots and folder paths always end with a
 * separator. The first root is the primary storage, named R.string.music_003; the others (SD
 * cards) are named after their folder.
 */
public class FileUtils {

    /**
     * The mime type of the name's extension, or the wildcard type when it is unknown.
     */
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        return type == null ? "*/*" : type;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The file picker's rule: a file is listed when its extension is one of the types (ignoring
     * case), or when no types are given.
     */
    public static boolean isFileType(String name, String[] fileTypes) {
        if (fileTypes == null || fileTypes.length == 0) return true;
        String extension = getExtension(name);
        for (String type : fileTypes) {
            if (type.equalsIgnoreCase(extension)) return true;
        }
        return false;
    }

    /**
     * The primary storage, then each removable storage that holds an app folder.
     */
    public static List<String> getAllSdPaths(Context context) {
        List<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) continue;
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0 && !paths.contains(path.substring(0, index + 1))) {
                paths.add(path.substring(0, index + 1));
            }
        }
        return paths;
    }

    /**
     * The display names of the storage roots, in the same order.
     */
    public static List<String> getAllSdCardList(Context context, List<String> sdPaths) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sdPaths.size(); i++) {
            names.add(i == 0 ? context.getString(R.string.music_003) : new File(sdPaths.get(i)).getName());
        }
        return names;
    }

    /**
     * The root of the storage with that name; the first root if no storage has it.
     */
    public static String getChangeSdCard(Context context, String sdCardName, List<String> sdPaths) {
        int index = getAllSdCardList(context, sdPaths).indexOf(sdCardName);
        return sdPaths.get(Math.max(index, 0));
    }

    /**
     * False at a storage root (or outside every root), where going back leaves the browser.
     */
    public static boolean canBackParent(String path, List<String> sdPaths) {
        for (String root : sdPaths) {
            if (path.startsWith(root)) return !path.equals(root);
        }
        return false;
    }

    /**
     * The crumbs of a path: its storage's name, then each folder below the root.
     */
    public static List<BreadModel> getBreadModeListFromPath(Context context, List<String> sdPaths, String path) {
        List<BreadModel> list = new ArrayList<>();
        List<String> names = getAllSdCardList(context, sdPaths);
        for (int i = 0; i < sdPaths.size(); i++) {
            String root = sdPaths.get(i);
            if (path.startsWith(root)) {
                list.add(new BreadModel(names.get(i)));
                for (String folder : path.substring(root.length()).split(File.separator)) {
                    if (!folder.isEmpty()) list.add(new BreadModel(folder));
                }
                break;
            }
        }
        return list;
    }

    /**
     * The folder path of the crumb at position: its storage's root and the folder names up to it.
     */
    public static String getBreadModelListByPosition(Context context, List<String> sdPaths, List<BreadModel> breadModels, int position) {
        StringBuilder path = new StringBuilder(getChangeSdCard(context, breadModels.get(0).getCurName(), sdPaths));
        for (int i = 1; i <= position; i++) {
            path.append(breadModels.get(i).getCurName()).append(File.separator);
        }
        return path.toString();
    }
}
