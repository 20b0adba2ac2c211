/*
 * Runs the photo picker against an in-memory MediaStore. The @Before step installs Robolectric's
 * fake media provider, mounts external storage, saves three pictures into two albums and clears
 * Bimp. Bimp's static fields hold the selection limit, the picked paths and their count, which the
 * tests read as the picker's output. Tests grant storage or camera permission, tap grid cells by
 * image path, switch album through the bucket popup, and check the result code together with
 * Bimp.drrTemp and hadSel. The grid's first cell is the camera, so each adapter count here is one
 * more than the pictures it shows.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.telretra.sojourn.entity.ImageItemEntity;
import com.telretra.sojourn.popupwindow.SelectPictureBucketPopWin_v4;
import com.telretra.sojourn.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick photos from the gallery, switch album, take a photo (ImageGridActivity, started by the signing screen with request 550). */
public class ImageGridActivityTest extends SalesFollowUpScreens {

    /**
     * Both storage permissions, in the order the picker is expected to request them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Paths of the saved pictures per album, in save order, for tapping by path and comparing with
     * the selection.
     */
    private final List<String> camera = new ArrayList<>();
    private final List<String> wechat = new ArrayList<>();

    /** A picture saved into the gallery as a camera app saves one: a MediaStore row, then the bytes. */
    private static String save(String name, String album) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, album);
        // The provider assigns the file path; reading the DATA column back gives where the bytes
        // must go.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        String path;
        try (android.database.Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The album folder may not exist yet, so it is created before writing.
        new File(path).getParentFile().mkdirs();
        // Writes a small fixed body so a real file stands at the path the row points to.
        Files.write(Paths.get(path), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return path;
    }

    @Before
    public void gallery() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        camera.add(save("IMG_001.jpg", "DCIM/Camera/"));
        camera.add(save("IMG_002.jpg", "DCIM/Camera/"));
        wechat.add(save("wx_001.jpg", "Pictures/WeiXin/"));
        // Bimp is static, so a selection or limit left by an earlier test would change counts
        // here.
        Bimp.removeAllData();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static GridView grid(ImageGridActivity a) {
        return a.findViewById(R.id.gridview);
    }

    /** Taps the cell showing the picture at path (the first cell is the camera). */
    private static void tap(ImageGridActivity a, String path) {
        GridView g = grid(a);
        // Starts at 1 to skip the camera cell and matches by path rather than by position; a path
        // not in the shown album ends in the AssertionError.
        for (int i = 1; i < g.getAdapter().getCount(); i++) {
            if (path.equals(((ImageItemEntity) g.getAdapter().getItem(i)).imagePath)) {
                row(g, i).performClick();
                return;
            }
        }
        throw new AssertionError("no picture " + path);
    }

    @Test
    public void pickFromTheGalleryAfterTheFirstGrant() throws Exception {
        Bimp.setMaxSel(2); // the signing screen: 5 less the 3 pictures it keeps
        ImageGridActivity a = start(ImageGridActivity.class);
        // The first start asks for both storage permissions before it shows any picture.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        grant(STORAGE);
        // Delivers the grant as the system would after the dialog, which makes the picker load the
        // gallery.
        a.onRequestPermissionsResult(8, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("最近照片", text(a, R.id.title));
        // The camera cell plus three pictures, with the done bar shown because more than one pick
        // is allowed.
        assertEquals(4, grid(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.done_ly).getVisibility());

        tap(a, camera.get(0));
        tap(a, wechat.get(0));
        assertEquals("完成(2)", text(a, R.id.bt));
        // A third pick over the limit of 2 is refused with a toast, and the count stays at 2.
        assertEquals("最多选择2张图片", toastAfter(() -> tap(a, camera.get(1))));
        // Tapping a picked picture again unpicks it, bringing the count back to 1.
        tap(a, wechat.get(0));
        assertEquals("完成(1)", text(a, R.id.bt));

        // the album of the WeiXin picture only (the gallery names it after the top folder)
        click(a, R.id.title);
        SelectPictureBucketPopWin_v4 pop = (SelectPictureBucketPopWin_v4) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Three album entries; the search starts at 1 and stops at the one named Pictures, where
        // the WeiXin picture was saved.
        assertEquals(3, pop.gridView.getAdapter().getCount());
        int p = 1;
        while (!"Pictures".equals(pop.albumModels.get(p).getName())) {
            p++;
        }
        pop.gridView.performItemClick(row(pop.gridView, p), p, p);
        assertEquals("Pictures", text(a, R.id.title));
        // The camera cell plus that album's single picture.
        assertEquals(2, grid(a).getAdapter().getCount());
        tap(a, wechat.get(0));
        // The first camera pick is still counted, so the selection survives the album switch.
        assertEquals("完成(2)", text(a, R.id.bt));

        click(a, R.id.bt);
        assertTrue(a.isFinishing());
        // Done finishes with 100; drrTemp keeps the pick order, and hadSel holds the number of
        // picks.
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(camera.get(0), wechat.get(0)), Bimp.drrTemp);
        assertEquals(2, Bimp.hadSel);
    }

    @Test
    public void singlePickAndTakeAPhoto() throws Exception {
        grant(STORAGE);
        Bimp.setMaxSel(1);
        ImageGridActivity single = start(ImageGridActivity.class);
        // With only one pick allowed, the done bar is hidden and a single tap finishes at once.
        assertEquals(View.GONE, single.findViewById(R.id.done_ly).getVisibility());
        tap(single, wechat.get(0));
        assertEquals(100, shadowOf(single).getResultCode());
        assertEquals(Arrays.asList(wechat.get(0)), Bimp.drrTemp);

        // the camera cell: the photo goes to xfkPicture through the FileProvider
        Bimp.setMaxSel(5);
        ImageGridActivity a = start(ImageGridActivity.class);
        grant(Manifest.permission.CAMERA);
        row(grid(a), 0).performClick();
        // The camera cell, with camera permission granted, starts the capture with request 0.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        Intent capture = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider.
        assertEquals("com.telretra.sojourn.FileProvider", out.getAuthority());
        // -1 is RESULT_OK; the picker then finishes with 550 and a path to a new .jpg under
        // xfkPicture on external storage.
        shadowOf(a).receiveResult(capture, -1, null);
        assertEquals(550, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra("path");
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/xfkPicture/") && path.endsWith(".jpg"));
    }
}
