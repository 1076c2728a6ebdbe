/*
 * Lists folders, sizes entries and copies assets for the developer browsers, treating any path
 * that is not on disk as an asset path. getAssetsfiles records the application context in the
 * shared assetsContext. getAllDataFilePath and getItemFileSize can fall back to assets only after
 * it has run once. assetPath normalizes every asset path before AssetManager sees it.
 */
package com.elnodex.dev;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Listings for the developer browsers. A folder's name ends in "/", which lastName reports. Paths
 * that are not on disk are taken as asset paths of the context last given to getAssetsfiles.
 */
public class MainUtils {

    /**
     * Application context, not an activity, so the static field keeps no screen alive. It stays
     * null until the first getAssetsfiles call, and until then the asset fallbacks are skipped.
     */
    private static Context assetsContext;

    /**
     * The entries of an assets folder, in AssetManager's order; sub-folders end in "/".
     */
    public static String[] getAssetsfiles(Context context, String folder) {
        assetsContext = context.getApplicationContext();
        String dir = assetPath(folder);
        try {
            String[] names = context.getAssets().list(dir);
            for (int i = 0; i < names.length; i++) {
                // A name counts as a folder when listing it returns entries, so an empty asset
                // folder is reported as a file; each entry costs one more list call.
                if (context.getAssets().list(dir + "/" + names[i]).length > 0) {
                    names[i] += "/";
                }
            }
            return names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /**
     * "/" for a folder name, else the extension from the last dot as written ("" without one).
     */
    public static String lastName(String name) {
        if (name.endsWith("/")) {
            return "/";
        }
        // Examples: "a.tar.gz" gives ".gz", ".bashrc" gives ".bashrc" and "README" gives ""; the
        // case is kept.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The folder's entries by name, sorted; sub-folders end in "/".
     */
    public static List<String> getAllDataFileName(String path) {
        List<String> names = new ArrayList<>();
        // File.compareTo compares path strings, so "B.txt" sorts before "a.txt"; a missing or
        // unreadable folder gives an empty list.
        for (File file : listSorted(path)) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        return names;
    }

    /**
     * The folder's entries by absolute path, in getAllDataFileName's order. For an assets folder
     * the files are copied to the cache, in getAssetsfiles' order, so that players can open them.
     */
    public static List<String> getAllDataFilePath(String path) {
        List<String> paths = new ArrayList<>();
        // Any path that is not a directory on disk, a missing one included, is taken as an asset
        // folder once assetsContext is set.
        if (!new File(path).isDirectory() && assetsContext != null) {
            for (String name : getAssetsfiles(assetsContext, path)) {
                // Every call copies again, overwriting the cached files. A sub-folder's name ends
                // in "/", which assetPath strips, so the returned cache path has nothing behind
                // it.
                paths.add(copyAsset(assetPath(path + "/" + name)));
            }
            return paths;
        }
        for (File file : listSorted(path)) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * A readable size ("512B", "1.50KB") of a file, a folder's contents or an asset.
     */
    public static String getItemFileSize(String path) {
        File file = new File(path);
        long size = 0;
        if (file.exists()) {
            // A directory's size is the recursive sum of its files; a path found neither on disk
            // nor in assets ends as "0B".
            size = sizeOf(file);
        } else if (assetsContext != null) {
            size = assetSize(assetPath(path));
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Each pass divides by 1024, stopping at GB. 1536 bytes gives 1.5, so "1.50KB". 1048576
        // gives 1024.0, one pass, so "1.00MB". Larger values stay in GB, so 2^40 bytes is
        // "1024.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    private static File[] listSorted(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a regular file or an unreadable entry, which then reports its
        // length; an empty folder sums to 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static long assetSize(String asset) {
        try {
            String[] children = assetsContext.getAssets().list(asset);
            long size = 0;
            if (children.length > 0) {
                for (String child : children) {
                    size += assetSize(asset + "/" + child);
                }
                return size;
            }
            // A file's size is found by reading it to the end and counting bytes; a missing asset
            // throws and counts as 0.
            try (InputStream in = assetsContext.getAssets().open(asset)) {
                return copy(in, null);
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Reads the stream to its end, writing it to out when one is given; returns the bytes read.
     */
    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int read; (read = in.read(buffer)) != -1; total += read) {
            if (out != null) {
                out.write(buffer, 0, read);
            }
        }
        return total;
    }

    static String assetPath(String path) {
        // Collapses repeated slashes and drops one trailing slash: "www//img/" becomes "www/img",
        // and "/" becomes "", the assets root.
        return path.replaceAll("/+", "/").replaceAll("/$", "");
    }

    private static String copyAsset(String asset) {
        // The copy mirrors the asset path under getCacheDir(), for example www/index.html; its
        // parent folders are created first.
        File target = new File(assetsContext.getCacheDir(), asset);
        target.getParentFile().mkdirs();
        try (InputStream in = assetsContext.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            // a sub-folder: nothing to copy
        }
        return target.getAbsolutePath();
    }
}
