/*
 * Robolectric tests of the DIY flow: picking a photo from the main screen, editing it in
 * DiyEditActivity with templates, stickers, crop shapes and back, then the actions of
 * DiyResultActivity. photo writes a solid blue PNG into the cache and editor opens the editor on
 * its path. content, tap and stickers then reach the material panel and read what the sticker
 * layer draws. Because the graphics here keep no pixels, stickers compares the shadow bitmap's
 * text description of the draw calls, so two pictures differ only if their recorded drawing
 * differs. Most steps idle the main looper for fixed times so loads and clicks finish before
 * asserting.
 */
package com.norvavan.avatar.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.ui.MainActivity;
import com.norvavan.avatar.ui.diy.DiyEditActivity;
import com.norvavan.avatar.ui.diy.DiyLayout;
import com.norvavan.avatar.ui.diy.DiyMaterialLayout;
import com.norvavan.avatar.ui.diy.DiyResultActivity;
import com.norvavan.avatar.ui.purchase.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DiyTest {

    /**
     * Each call rewrites the same cache file, photo.png; PNG is lossless, so the quality of 100
     * has no effect.
     */
    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static DiyEditActivity editor() throws Exception {
        // The editor reads the photo from the "path" extra; the 300 ms idle gives it time to load
        // before a test acts.
        DiyEditActivity editor = Screens.launch(DiyEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class).putExtra("path", photo().getPath()));
        Screens.idle(300);
        return editor;
    }

    /** The content of the material tab shown under the tabs. */
    private static View content(DiyEditActivity editor) {
        // The caller casts the result to the type that tab shows, such as a RecyclerView for the
        // template tab.
        return ((DiyMaterialLayout) editor.findViewById(R.id.diy_material_layout)).getChildAt(1);
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for an item not yet laid out, so the list is
        // idled first; the later 1000 ms lets the click's loading finish. A position that is never
        // laid out throws NullPointerException here.
        Screens.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idle(1000);
    }

    /** What the sticker view of the picture draws over its photo, as the legacy canvas records it. */
    private static String stickers(DiyLayout diy) throws Exception {
        // The bitmap takes the size of the whole picture so that nothing the sticker view draws is
        // clipped.
        Bitmap bitmap = Bitmap.createBitmap(diy.getWidth(), diy.getHeight(), Bitmap.Config.ARGB_8888);
        // dispatchDraw is protected in ViewGroup, so it is called by reflection on child 0 to draw
        // only that layer onto a fresh canvas.
        Method dispatchDraw = ViewGroup.class.getDeclaredMethod("dispatchDraw", Canvas.class);
        dispatchDraw.setAccessible(true);
        dispatchDraw.invoke(diy.getChildAt(0), new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    // Job 1: the DIY tab picks a photo and opens the editor with its path.
    @Test
    public void pickedPhotoOpensTheEditor() throws Exception {
        // A null intent launches the main screen without extras.
        MainActivity main = Screens.launch(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.my_tabLayout)).getChildAt(1).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        File photo = photo();
        // The picker's answer is faked with a file Uri to the photo, which the main screen turns
        // into the path extra checked below.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        DiyEditActivity editor = (DiyEditActivity) Screens.startNext();
        assertEquals(photo.getPath(), editor.getIntent().getStringExtra("path"));
        Screens.idle(1000);
        assertNotNull(((ImageView) editor.findViewById(R.id.ivAvatar)).getDrawable());
    }

    // Job 2: a template and the text typed into it are what the saved picture holds (legacy graphics draw no pixels).
    @Test
    public void templateAndTypedTextChangeTheSavedPicture() throws Exception {
        DiyEditActivity editor = editor();
        DiyLayout diy = editor.findViewById(R.id.loDiy);
        // Before any template there is no fourteenth text view; the template at position 13 adds
        // fourteen, each showing the typed text, so texts gives nCopies(14, "HELLO").
        assertNull(diy.findViewById(R.id.tvContent14));
        tap((RecyclerView) content(editor), 13);
        ((EditText) diy.findViewById(R.id.etContent)).setText("HELLO");
        assertEquals(Collections.nCopies(14, "HELLO"), Screens.texts(diy));
        assertNotNull(((ImageView) diy.findViewById(R.id.ivAvatar)).getDrawable());
    }

    // Job 2: the sticker tab lists the server's categories and adds a sticker; a VIP one opens the purchase screen and is not added.
    @Test
    public void vipStickerOpensPurchaseAndLeavesThePicture() throws Exception {
        DiyEditActivity editor = editor();
        ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Screens.idle(1000);
        View chartlets = content(editor);
        // The names come from the server's sticker categories, in the order it returns them.
        assertEquals("[少女心, 相框, 吃货, 配饰, 花草, 卡通]", Screens.texts(chartlets.findViewById(R.id.chartlet_rg)).toString());
        DiyLayout diy = editor.findViewById(R.id.loDiy);
        // none is the drawing before any sticker; in this data position 1 is a free sticker and
        // position 3 a VIP one.
        String none = stickers(diy);
        tap(chartlets.findViewById(R.id.chartlet_rv), 1);
        String sticker = stickers(diy);
        assertNotEquals(none, sticker);
        // A free sticker starts no activity.
        assertNull(shadowOf(editor).getNextStartedActivity());
        tap(chartlets.findViewById(R.id.chartlet_rv), 3);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The VIP tap leaves the drawing exactly as it was with only the free sticker.
        assertEquals(sticker, stickers(diy));
    }

    // Job 2: the crop tab layers the chosen shape over the photo.
    @Test
    public void cropShapeLaysItsMaskOverThePhoto() throws Exception {
        DiyEditActivity editor = editor();
        ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(2).select();
        tap(editor.findViewById(R.id.rv_diy_cut), 1);
        // Child 0 of the picture is an ImageView whose drawable becomes a LayerDrawable: the photo
        // and the shape's mask over it, and shape 1 is the heart drawable.
        LayerDrawable layers = (LayerDrawable) ((ImageView) ((DiyLayout) editor.findViewById(R.id.loDiy)).getChildAt(0)).getDrawable();
        assertEquals(2, layers.getNumberOfLayers());
        assertEquals(R.drawable.heart, shadowOf(layers.getDrawable(1)).getCreatedFromResId());
    }

    // Job 2: back asks before leaving the editor.
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        DiyEditActivity editor = editor();
        // onKeyDown is called directly; the screen must not finish until the dialog's positive
        // button is pressed.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!editor.isFinishing());
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(editor.isFinishing());
    }

    // Job 2: next saves a PNG of the picture and the result screen shows it.
    @Test
    public void nextSavesAPngThatTheResultShows() throws Exception {
        DiyEditActivity editor = editor();
        DiyLayout diy = editor.findViewById(R.id.loDiy);
        editor.findViewById(R.id.tvNext).performClick();
        Intent result = shadowOf(editor).getNextStartedActivity();
        String path = result.getStringExtra("path");
        // Bytes 1 to 3 of every PNG file read "PNG", after the signature's first byte.
        assertEquals("PNG", new String(Files.readAllBytes(new File(path).toPath()), 1, 3));
        // The saved image is as wide as the picture view, so it is saved at the view's size.
        assertEquals(diy.getWidth(), BitmapFactory.decodeFile(path).getWidth());
        DiyResultActivity screen = (DiyResultActivity) Screens.start(result);
        Screens.idle(1000);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The result pager holds three pages, and the first shows the saved image.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.ivAvatar)).getDrawable());
    }

    // Job 3: download keeps the file and tells its path, share offers a content Uri, set QQ and home act.
    @Test
    public void resultDownloadShareQqAndHome() throws Exception {
        // Next starts the result screen at once, which startNext then starts from the editor's
        // intent.
        editor().findViewById(R.id.tvNext).performClick();
        DiyResultActivity screen = (DiyResultActivity) Screens.startNext();
        String path = screen.getIntent().getStringExtra("path");
        screen.findViewById(R.id.btnDownload).performClick();
        // The download toast ends with the saved file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(path));
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        screen.findViewById(R.id.btnSetQQ).performClick();
        // No such client is installed under Robolectric, so only the not-installed toast is
        // expected.
        assertEquals("没有安装qq客户端,无法设置", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // performDestroy is not public, so it is called by reflection to run the screen's
        // teardown; the saved file must outlive it.
        Method destroy = Activity.class.getDeclaredMethod("performDestroy");
        destroy.setAccessible(true);
        destroy.invoke(screen);
        assertTrue(new File(path).exists());
    }

    // Job 3: a rotation keeps the picture, and keeps it saved once download was tapped.
    @Test
    public void rotationKeepsThePicture() throws Exception {
        DiyEditActivity editor = editor();
        editor.findViewById(R.id.tvNext).performClick();
        // The result screen is built from the editor's intent and set up through resume, so
        // recreate can then act as a configuration change.
        ActivityController<DiyResultActivity> result = Robolectric.buildActivity(DiyResultActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        File file = new File(result.get().getIntent().getStringExtra("path"));
        result.recreate();
        assertTrue(file.exists());
        result.get().findViewById(R.id.btnDownload).performClick();
        // After the download tap the screen is recreated and torn down fully, and the file must
        // still exist.
        result.recreate().pause().stop().destroy();
        assertTrue(file.exists());
    }
}
