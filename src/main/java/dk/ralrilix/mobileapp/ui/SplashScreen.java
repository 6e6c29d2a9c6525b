/*
 * Prepares local data on launch and then hands over to MainActivity. When the version code has
 * gone up, or the database file is missing, a background thread copies every asset under "Db" into
 * the databases directory. After that copy it posts the place update to the UI thread; otherwise
 * the update starts at once. Bundled images are copied once to the cache on a separate thread that
 * is not tied to the update. When the executor reports the update finished, the activity moves to
 * MainActivity no sooner than 300 ms after the update began.
 */
package dk.ralrilix.mobileapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import dk.ralrilix.mobileapp.data.Database;
import dk.ralrilix.mobileapp.data.PlaceUpdateOperation;
import dk.ralrilix.mobileapp.data.UpdateOperationExecutor;
import dk.ralrilix.mobileapp.data.UpdateOperationInterface;
import dk.ralrilix.mobileapp.utils.CommonUtils;
import dk.tornetra.landboturisme.R;

import java.io.File;
import java.io.IOException;

public class SplashScreen extends Activity implements UpdateOperationExecutor.UpdateListener {

    /**
     * Keys in the default shared preferences: the last version code that copied the database, and
     * whether images were already preloaded.
     */
    private static final String PREF_NAME_VERSION_CODE = "version_code_pref";
    private static final String PREF_NAME_IMAGES_PRELOADED = "images_preloaded";

    /**
     * Mark when the update started and finished, used to keep the splash on screen for at least
     * 300 ms.
     */
    private long timeBeforeUpdate = 0;
    private long timeAfterUpdate = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startDataDownload();
    }

    private void startDataDownload() {
        final UpdateOperationExecutor updater = new UpdateOperationExecutor(this);
        final Context cnt = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when nothing is stored yet, so on first run any real version code counts as an
        // upgrade.
        int oldVersion = prefs.getInt(PREF_NAME_VERSION_CODE, -1);
        timeBeforeUpdate = System.currentTimeMillis();
        // Fallback used only when the package info lookup fails.
        int newVersion = 1;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            newVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        File dbFile = new File(Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/" + Database.DATABASE_NAME);
        final boolean updated = newVersion > oldVersion;
        // A missing database file forces the copy even when the version is unchanged.
        if (updated || !dbFile.exists()) {
            new Thread() {
                public void run() {

                    AssetManager assets = getAssets();

                    String[] assetNames;
                    try {

                        assetNames = assets.list("Db");

                        if (assetNames.length > 0) {
                            File dbDir = new File(Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/");
                            if (!dbDir.exists()) {
                                dbDir.mkdirs();
                            }
                            for (int i = 0; i < assetNames.length; i++) {
                                final File dbFileNew = new File(dbDir, assetNames[i]);
                                // createNewFile returns false for an existing file, so files
                                // already present are overwritten only after an update.
                                if (dbFileNew.createNewFile() || updated) {
                                    CommonUtils.copyAssetToFile(SplashScreen.this, "Db/" + assetNames[i], dbFileNew);
                                }
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // continue with download after copy database asset from APK

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updater.execute(new UpdateOperationInterface[]{new PlaceUpdateOperation(cnt)});

                        }
                    });
                }
            }.start();
            // The new version code is saved as soon as the copy thread starts, not when the copy
            // ends. A later launch therefore repeats the copy only if the database file is
            // missing.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_NAME_VERSION_CODE, newVersion);
            editor.commit();
        } else
            updater.execute(new UpdateOperationInterface[]{new PlaceUpdateOperation(getApplicationContext())});

        // copy images from assets to cache dir
        boolean imagesPreloaded = prefs.getBoolean(PREF_NAME_IMAGES_PRELOADED, false);
        if (!imagesPreloaded) {
            new Thread() {
                @Override
                public void run() {
                    copyImagesFromAssets();
                }
            }.start();

            // The flag is set right after the thread starts, so a later launch never retries the
            // image copy, even if this one did not finish.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_NAME_IMAGES_PRELOADED, true);
            editor.commit();
        }
    }

    // copying initial images from assets to the cache dir
    private void copyImagesFromAssets() {
        AssetManager assets = getAssets();
        String[] assetNames;
        try {

            assetNames = assets.list("images");

            if (assetNames.length > 0) {
                File imagesDir = new File(getCacheDir() + "/images/");
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                for (int i = 0; i < assetNames.length; i++) {
                    final File imageFileNew = new File(imagesDir, assetNames[i]);
                    // createNewFile is false for an existing file, so cached images that are
                    // already present are kept.
                    if (imageFileNew.createNewFile()) {
                        CommonUtils.copyAssetToFile(SplashScreen.this, "images/" + assetNames[i], imageFileNew);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpdateStarted() {
        // empty
    }

    @Override
    public void onUpdateFinished() {
		timeAfterUpdate = System.currentTimeMillis();
		long time = timeAfterUpdate - timeBeforeUpdate;

		// For example, if the update took 120 ms, goToHome is posted to run 180 ms later.
		if (time >= 300) {
			goToHome();
		} else {

			handler.postDelayed(startAppDelay, 300 - time);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so the delayed start runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();

	Runnable startAppDelay = new Runnable() {

		@Override
		public void run() {
			goToHome();
		}
	};

	private void goToHome() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		finish();

	}

}
