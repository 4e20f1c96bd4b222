/*
 * Launcher activity that checks that the running package name begins with this class's package. It
 * then lays out bundled game files in a fixed external-storage folder and hands a single ROM to
 * the inherited file-opening logic. onCreate calls verifyPackage before super.onCreate.
 * verifyPackage runs applyFirstRunSettings, which writes default emulator preferences once and
 * then calls copyGameAssets. copyGameAssets copies the "game" assets, unpacks any zip among them,
 * and calls findRomFile to set pendingFilePath. onResume opens that path once and sets fileOpened,
 * so a later resume finishes the activity, and finish also tells UserApp the app exited.
 */
package group.werdoes.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.androidemu.nes.EmulatorSettings;
import com.umeng.analytics.MobclickAgent;

import group.werdoes.ads.OfferWallActivity;
import group.werdoes.app.nes22.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class MainAct extends OfferWallActivity {
    final String assetDir = "game";
    /**
     * Built when the activity is constructed, so UserApp.getInstance must already hold the
     * application (set in UserApp.onCreate) or it throws; every copy, unzip and ROM search works
     * inside this folder.
     */
    final String dataDir = "/sdcard/group.werdoes/"
        + UserApp.getInstance().getPackageName();

    /**
     * Absolute path of the one ROM found by findRomFile, or null when none or several match.
     */
    String pendingFilePath = null;
    /**
     * Set once the ROM is handed to onFileSelected; onResume then finishes the activity instead of
     * opening the file again.
     */
    boolean fileOpened = false;

    /**
     * Deletes the archive only after unzip returns normally, so the later ROM search sees the
     * extracted files; a failure is printed and swallowed, letting the asset copy continue.
     */
    private void extractArchive(String archivePath) {
        try {
            File archiveFile = new File(archivePath);
            if(archiveFile.exists()) {
                unzip(archivePath, getDataPath());
                archiveFile.delete();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    @SuppressWarnings("unchecked")
    public static void unzip(String zipFileName, String outputDirectory) throws IOException {
        ZipFile zipFile = new ZipFile(zipFileName, "UTF-8");
        try {
            Enumeration e = zipFile.getEntries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();
                String path = outputDirectory+"/" + entryName;
                checkInsideDirectory(outputDirectory, path, entryName);
                if (entry.isDirectory()) {
                    System.out.println(entryName);
                    (new File(path)).mkdirs();
                    continue;
                } else {
                    System.out.println(entryName);
                }
                // Make sure the parent directory of the entry exists.
                String parentPath = path.substring(0, path.lastIndexOf("/"));
                File parentDir = new File(parentPath);
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // An existing file of the same name is overwritten; the nested finally blocks
                // close the entry stream and the output file even when a read or write fails.
                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(outputDirectory + "/" + entryName));
                try {
                    BufferedInputStream in = new BufferedInputStream(zipFile
                            .getInputStream(entry));
                    try {
                        byte buffer[] = new byte[1024];
                        // read returns how many bytes it filled, up to 1024, or -1 at the end of
                        // the entry, and only that count is written.
                        for (int ch = in.read(buffer); ch != -1; ch = in.read(buffer)) {
                            out.write(buffer, 0, ch);
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Canonical paths resolve .. segments, so the test sees where the entry really lands. With
     * base /data/out, /data/out/a passes, while /data/outside/a fails because a separator is
     * appended to the base before the prefix test.
     */
    private static void checkInsideDirectory(String outputDirectory, String path, String entryName)
            throws IOException {
        String basePath = new File(outputDirectory).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        if (!targetPath.equals(basePath)
                && !targetPath.startsWith(basePath.endsWith(File.separator)
                        ? basePath : basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the output directory: " + entryName);
        }
    }

    /**
     * Refills the folder from the assets when it is missing, empty, or firstRun is true, and ends
     * with the ROM search either way. Any exception, such as listFiles returning null, is printed
     * and skips the remaining steps, including the search.
     */
    private void copyGameAssets(boolean firstRun) {
        try {
            File extDir = new File(this.getDataPath());
            if (!extDir.exists() || extDir.listFiles().length <= 0 || firstRun) {
                if (!extDir.exists()) {
                    extDir.mkdirs();
                }
                // Old files are cleared first so leftovers cannot add extra ROM matches;
                // File.delete removes only files and empty folders.
                for (File rm : extDir.listFiles()) {
                    rm.delete();
                }
                Log.d(getPackageName(), "");

                String[] assetFiles = getResources().getAssets().list(assetDir);
                for (String file : assetFiles) {
                    InputStream in = getResources().getAssets().open(assetDir + "/" + file);
                    try {
                        FileOutputStream out = new FileOutputStream(extDir + "/" + file);
                        try {
                            byte[] buff = new byte[1024];
                            // The loop ends when read returns 0 or -1.
                            for (int read = 0; (read = in.read(buff)) > 0;) {
                                out.write(buff, 0, read);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }

                    // Each zip is unpacked right after it is copied, then removed by
                    // extractArchive.
                    if (file.endsWith(".zip")) {
                        this.extractArchive(extDir + "/" + file);
                    }
                }
            } else {
                Log.d(getPackageName(), "");
            }

            this.findRomFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the package name check fails, it finishes the activity and returns false, so onCreate
     * skips super.onCreate and all later setup.
     */
    private boolean verifyPackage() {
        boolean result = false;
        String defPackName = UserApp.getInstance().getPackageName();
        if (defPackName.startsWith(this.getClass().getPackage().getName())) {
            applyFirstRunSettings();
            result = true;
        } else {
            this.finish();
        }

        return result;
    }

    /**
     * firstRun defaults to true, so a fresh install writes these defaults, clears the flag with a
     * synchronous commit and forces a full asset copy. Later runs copy only when the folder is
     * missing or empty.
     */
    private void applyFirstRunSettings() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (prefs.getBoolean("firstRun", true)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("firstRun", false);
            edit.putString("orientation", "landscape");
            edit.putString("vkeypadLayout", "bottom_bottom");
            edit.putBoolean("disableExtraButtons", false);
            edit.putBoolean("inBetweenPress", true);
            edit.commit();

            this.copyGameAssets(true);
        } else {
            this.copyGameAssets(false);
        }
    }

    private void loadSelectedFile() {
        // Does nothing unless findRomFile picked exactly one ROM.
        if (null != pendingFilePath && !"".equals(pendingFilePath)) {
            onFileSelected(Uri.parse(pendingFilePath));
            fileOpened = true;
        }
    }

    // Picks the only ROM in the data directory; more than one match means none is picked.
    private void findRomFile() {
        File extDir = new File(this.getDataPath());
        if (extDir.listFiles().length > 0) {
            Resources res = getResources();
            String[] filters = res
                    .getStringArray(R.array.file_chooser_filters);
            // A file is counted once for each filter it ends with, so one name matching two
            // filters also clears the choice. With a.nes and b.nes and filter .nes, the second
            // match makes count 2, pendingFilePath becomes null and the search stops.
            int count = 0;
            for (File file : extDir.listFiles()) {
                for (String filter : filters) {
                    if (file.getName().endsWith(filter)) {
                        if (++count != 1) {
                            pendingFilePath = null;
                            return;
                        }
                        pendingFilePath = file.getAbsolutePath();
                    }
                }
            }
        }
    }

    private String getDataPath() {
        return dataDir;
    }

    /**
     * Threshold for the hint toast; onCreate may replace it with the ShowHintCount online config
     * parameter.
     */
    int hintCount = 5;

    @Override
    public boolean dispatchKeyEvent(KeyEvent msg) {
        boolean result = true;

        switch (msg.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (msg.getAction() == KeyEvent.ACTION_DOWN) {
                    backPressed = true;
                } else if (msg.getAction() == KeyEvent.ACTION_UP) {
                    if (backPressed) {
                        backPressed = false;
                        AlertDialog.Builder quitDialog = new AlertDialog.Builder(
                                this);
                        quitDialog
                                .setTitle(R.string.quit)
                                .setMessage(R.string.quit_hint)
                                .setPositiveButton(R.string.yes,
                                        new QuitListener(MainAct.this))
                                .setNegativeButton(R.string.no, null).show();
                    }
                }
                break;
            default:
                result = super.dispatchKeyEvent(msg);
                break;
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
        UserApp.getInstance().onAppExit();
    }
    @Override
    protected String getInitialPath() {
        String result = getDataPath();
        File dir = new File(result);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        return result;
    }
    /**
     * The analytics calls and UserApp.onAppStart run before the package check, so they happen even
     * when verifyPackage finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MobclickAgent.updateOnlineConfig(this);
        UserApp.getInstance().onAppStart();
        MobclickAgent.onError(this);

        if(this.verifyPackage()) {
            super.onCreate(savedInstanceState);

            UserApp.getInstance().onActivityAttached(this);

            String hintStr = MobclickAgent.getConfigParams(this, "ShowHintCount");
            // An empty parameter keeps the default of 5, and a non-numeric one sets 1; the toast
            // shows while the inherited startCount is at most hintCount.
            if (!hintStr.equals("")) {
                try {
                    this.hintCount = Integer.valueOf(hintStr);
                } catch (NumberFormatException ex) {
                    this.hintCount = 1;
                }
            }

            if (this.startCount <= this.hintCount) {
                Toast.makeText(this, R.string.hint, Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.menu_settings) {
            Intent i = new Intent(this, EmulatorSettings.class);
            startActivity(i);
            result = true;
        } else if (item.getItemId() == R.id.menu_close) {
            this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        // fileOpened becomes true only after a ROM is opened, so without a ROM each resume just
        // tries again.
        MobclickAgent.onResume(this);
        super.onResume();

        if (!fileOpened) {
            this.loadSelectedFile();
        } else {
            this.finish();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean backPressed = false;
}
