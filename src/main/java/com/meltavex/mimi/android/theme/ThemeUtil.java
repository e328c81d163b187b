/*
 * Finds and prepares theme archives kept in a Themes directory. getThemesDir picks app-specific
 * external storage and falls back to internal files storage. listInstalledThemes scans that
 * directory through the .apk filter, reads each archive's package info and turns matches into
 * ThemeModel entries. copyBundledTheme seeds the directory from an asset, toKey builds a
 * "package|file" key, and getSavedThemeParts splits the key read from SettingManager on the same
 * bar.
 */
package com.meltavex.mimi.android.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.utils.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeUtil {
    /**
     * The key joins package and file name with a bar, for example
     * "com.meltavex.bibi.dark|dark.apk", which getSavedThemeParts can split back into two parts.
     */
    public static String toKey(ThemeModel model) {
        return model.packageName + "|" + model.fileName;
    }

    /**
     * Returns the Themes subfolder path only when that folder is both readable and writable,
     * creating it first if missing. getExternalFilesDir gives null when external storage is
     * unavailable, so internal storage is the fallback; null comes back if neither folder
     * qualifies.
     */
    private static String getThemesDir() {
        File file = AppInfo.getAppContext().getExternalFilesDir(null);
        if (file != null) {
            file = new File(file, "Themes");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.canRead() && file.canWrite()) {
                return file.getAbsolutePath();
            }
        }
        
        
        file = AppInfo.getAppContext().getFilesDir();
        if (file != null) {

            file = new File(file, "Themes");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.canRead() && file.canWrite()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private static PackageInfo getArchivePackageInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageArchiveInfo returns null for an archive it cannot parse, and other
            // failures are caught and logged, so callers must handle a null result.
            packageInfo = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Lists archives in the themes folder whose package name contains "com.meltavex.bibi". Returns
     * an empty list, never null, when the folder is unavailable, cannot be listed, or has no
     * matching files.
     */
    public static ArrayList listInstalledThemes() {
        File[] files = null;
        final ArrayList result = new ArrayList();
        String path = ThemeUtil.getThemesDir();
        // Without a usable directory an empty array stands in, so the method returns an empty
        // list.
        if (TextUtils.isEmpty(path)) {
            files = new File[0];
        } else {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // listFiles returns null on an I/O error, and the check below treats that like an
            // empty folder.
            files = dir.listFiles(new ThemeUtil$ThemeFilesFilter());
        }
        if (files != null && files.length != 0) {
            int count = files.length;
            for (int i = 0; i < count; i++) {
                File f = files[i];
                
                // Each archive is parsed for its declared package; files that cannot be parsed
                // give null and are skipped by the filter below.
                PackageInfo info = ThemeUtil.getArchivePackageInfo(AppInfo.getAppContext(), f.getAbsolutePath());
                String packageName = info == null ? null : info.packageName;
                //packageName过滤
                if(packageName == null || !packageName.contains("com.meltavex.bibi")){
                    continue;
                }
                
                // Only the last two assignments take effect: fileName ends as the bare file name
                // and packageName as the archive's declared package.
                ThemeModel model = new ThemeModel();
                model.fileName = f.getAbsolutePath();
                model.packageName= f.getName();
                model.packageName = packageName;
                model.fileName = f.getName();
                
                result.add(model);
            }
        }
        return result;
    }
    
    public static void copyBundledTheme() {
        // The asset is copied only when no file of that name exists yet, so an existing copy is
        // never overwritten.
        String savePath = getThemesDir() + File.separator + "com.bibi.theme.light.apk";
        File file = new File(savePath);
        if(file.exists()){
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[1024];
        int count = 0;
        try {
            is = AppInfo.getAppContext().getResources().getAssets().open("com.bibi.theme.light.apk");
            fos = new FileOutputStream(file);
            // read returns -1 at end of stream, which ends the loop; each pass writes exactly the
            // bytes read, up to 1024.
            while ((count = is.read(buf)) > 0) {
                fos.write(buf, 0, count);
            }
            is.close();
            fos.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            
        } 
    	
    }
    
    public static String[] getSavedThemeParts() {
        // split takes a regex, so the bar must be escaped. "pkg|file.apk" gives two parts, "pkg|"
        // gives one because trailing empty strings are dropped, and a key without a bar gives a
        // one-element array.
        return SettingManager.getInstance().getThemeKey().split("\\|");
    }

}
