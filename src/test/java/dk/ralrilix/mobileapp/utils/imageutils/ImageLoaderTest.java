/*
 * Robolectric tests of the image loading used for list thumbnails and other image views. The first
 * test lets the first list row download its thumbnail, checks that the bitmap is scaled to the
 * icon size and that two files land in the cache's images folder. It then stops the backend and
 * expects the same bitmap at once. The second test puts a file in the cache before any load and
 * stops the backend, so only the disk copy can supply the image. The third test loads a missing
 * image and expects the placeholder to stay. Each test that stops the backend restores it in a
 * finally block.
 */
package dk.ralrilix.mobileapp.utils.imageutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.ralrilix.mobileapp.ui.MainActivity;
import dk.ralrilix.mobileapp.ui.uiutils.MyImageView;
import dk.tornetra.landboturisme.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends BackendTestCase {
    /** The MD5 of "thumb.png", and that of the list's options (no rotation, 64 by 64). */
    private static final String THUMB_KEY = "c1137649f9fb16425664505933a7d8c3";
    private static final String LIST_OPTIONS_KEY = "358d42c63bad98af083a311ddf7c5346";

    private File cacheDir;

    @Before
    public void sync() {
        assertTrue(syncPlaces());
        cacheDir = new File(app().getCacheDir(), "images");
    }

    private static MyImageView firstThumbnail(MainActivity main) {
        main.showList("");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The first row, taken after the looper has been drained, which is Hill Farm Kitchen when
        // the list is sorted by distance.
        return (MyImageView) list.getChildAt(0).findViewById(R.id.icon);
    }

    private static boolean showsPlaceholder(MyImageView view, int placeholder) {
        // A bitmap drawable made from downloaded data has no resource id, so this is true only
        // while the given placeholder is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == placeholder;
    }

    @Test
    public void listThumbnailIsDownloadedCachedAndThenTakenFromMemory() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final MyImageView icon = firstThumbnail(main);
        waitFor(() -> !showsPlaceholder(icon, R.drawable.list_default_image));

        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The shown bitmap has been scaled to the pixel size of the icon dimensions, not kept at
        // the size of the file.
        assertEquals(app().getResources().getDimensionPixelSize(R.dimen.icon_width), shown.getWidth());
        assertEquals(app().getResources().getDimensionPixelSize(R.dimen.icon_height), shown.getHeight());
        assertTrue(new File(cacheDir, THUMB_KEY).exists());
        // The scaled copy is stored under the original's key followed by the options key.
        assertTrue(new File(cacheDir, THUMB_KEY + LIST_OPTIONS_KEY).exists());

        backend.stop();
        try {
            // No wait here: with the backend stopped the image must already be at hand when the
            // row is built again.
            MyImageView again = firstThumbnail(main);
            assertEquals(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
        } finally {
            restoreBackend(null);
        }
    }

    @Test
    public void cachedFileOnDiskIsUsedWithoutTheNetwork() throws Exception {
        // The file goes in under the original's key before any load, so the loader finds it on
        // disk without a request.
        Files.copy(Paths.get("stubs/backend/images/thumb.png"), new File(cacheDir, THUMB_KEY).toPath());
        backend.stop();
        try {
            final MyImageView icon = firstThumbnail(Robolectric.setupActivity(MainActivity.class));
            waitFor(() -> !showsPlaceholder(icon, R.drawable.list_default_image));
            // 64 is the width of the list options, so the disk copy was scaled the same way as a
            // download.
            assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        } finally {
            restoreBackend(null);
        }
    }

    @Test
    public void failedDownloadKeepsThePlaceholder() throws Exception {
        final CountDownLatch finished = new CountDownLatch(1);
        // Counts down only after the normal handling has run, which signals the end of a load even
        // when the image does not change.
        MyImageView view = new MyImageView(app()) {
            @Override
            public void onImageLoadFinished(Bitmap bitmap, String url, String key, boolean loadedFromMemory) {
                super.onImageLoadFinished(bitmap, url, key, loadedFromMemory);
                finished.countDown();
            }
        };
        // The placeholder that is expected to survive the failed load.
        view.setImageResource(R.drawable.details_default_image);
        app().getImageDownloader().loadImage(backend.getBaseUrl() + "images/missing.png", view, new ImageOptions());

        // Waits on the latch rather than on the drawable, since a failed load leaves the drawable
        // unchanged.
        waitFor(() -> finished.getCount() == 0);
        assertTrue(showsPlaceholder(view, R.drawable.details_default_image));
    }
}
