/*
 * Drives the Study Bin screen on Robolectric against the server the AppTest base runs, as a staff
 * user ("11", role "2.0") and a student ("21", role "1.0"). Each test opens the screen, waits for
 * the listing that arrives asynchronously, then acts through real views: opening folders, creating
 * one, uploading to S3, adding a YouTube video, downloading and opening attachments, and moving
 * batches in the share sheet. Within a test, later screens see the server changes made by earlier
 * steps, and failure paths are reached by stopping the server partway.
 */
package com.gardanex.ingenium.tca68.Activity.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca68.Activity.Introduction.PlayYouTubeVideo;
import com.gardanex.ingenium.tca68.Activity.Teacher.ActivityShowAttachment;
import com.gardanex.ingenium.tca68.Activity.Teacher.ActivityUploadVideo;
import com.gardanex.ingenium.tca68.AppTest;
import com.gardanex.ingenium.tca68.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityStudyBinTest extends AppTest {

    /**
     * Opens the root (folder_id "homepage") unless extras are given as name-value pairs, e.g.
     * "folder_id", "5.0", "folder_name", "Revision". The wait ends on either outcome of loading,
     * an adapter set or the empty message shown; without it the assertions would run before the
     * answer arrives.
     */
    private ActivityStudyBin open(String user, String role, String... extras) {
        signIn(user, role);
        ActivityStudyBin screen = start(ActivityStudyBin.class, extras.length == 0 ? new String[]{"folder_id", "homepage"} : extras);
        waitUntil(() -> rows(screen).getAdapter() != null || screen.tv_no_fields.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static RecyclerView rows(Activity screen) {
        return screen.findViewById(R.id.rv_students_corner);
    }

    /** The texts of the listing's rows, headers and names. */
    private static List<String> texts(Activity screen) {
        RecyclerView rv = rows(screen);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, that is, rows the layout has placed.
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(text(rv.getChildAt(i)));
        return texts;
    }

    private static String text(View row) {
        // Header rows are bare TextViews; item rows carry their name in tv_total_marks.
        return row instanceof TextView ? ((TextView) row).getText().toString() : ((TextView) row.findViewById(R.id.tv_total_marks)).getText().toString();
    }

    private static View row(Activity screen, String text) {
        RecyclerView rv = rows(screen);
        // Returns the first row whose text matches exactly, and fails the test when none does.
        for (int i = 0; i < rv.getChildCount(); i++) if (text(rv.getChildAt(i)).equals(text)) return rv.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** Taps the menu button and waits while the menu opens. */
    private static void openMenu(ActivityStudyBin screen) {
        com.github.clans.fab.FloatingActionMenu menu = screen.floatingActionMenu;
        View button = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Takes the first FloatingActionButton among the menu's children; the test relies on
            // tapping it to open the menu, as isOpened must turn true.
            if (button == null && menu.getChildAt(i) instanceof com.github.clans.fab.FloatingActionButton) button = menu.getChildAt(i);
        }
        button.performClick();
        waitUntil(menu::isOpened);
    }

    @Test
    public void staffBrowsesTheRootInTwoColumnsWithFullWidthHeaders() {
        ActivityStudyBin screen = open("11", "2.0");

        // Each group starts with a header holding its count, Folders(3) before three folders and
        // Files(3) before three files.
        assertEquals(List.of("Folders(3)", "Physics", "Chemistry", "Revision", "Files(3)", "Syllabus", "Timetable", "Intro lecture"), texts(screen));
        GridLayoutManager grid = (GridLayoutManager) rows(screen).getLayoutManager();
        // The grid has two columns: position 0, a header, spans both, and position 1, Physics,
        // takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        // The root's current folder id is "1.0", the menu shows for staff and the progress bar is
        // gone once loaded.
        assertEquals("1.0", screen.current_folder_id);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar_fields).getVisibility());
    }

    @Test
    public void studentSeesWhatIsSharedWithTheirBatchesAndNoOptions() {
        ActivityStudyBin screen = open("21", "1.0");

        // The student sees one folder and one file, gets no menu, and tapping a row's options
        // leaves the sheet unexpanded.
        assertEquals(List.of("Folders(1)", "Physics", "Files(1)", "Syllabus"), texts(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.menu).getVisibility());
        row(screen, "Physics").findViewById(R.id.iv_options).performClick();
        assertFalse(BottomSheetBehavior.from(screen.findViewById(R.id.bottom_sheet)).getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    @Test
    public void aFolderOpensInItsOwnStudyBinAndAnEmptyOneSaysSo() {
        ActivityStudyBin root = open("11", "2.0");
        row(root, "Physics").performClick();
        // Tapping Physics starts a new Study Bin with its id "2.0"; Robolectric only records that
        // intent, so the test opens the folder itself with the intent's name.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals("2.0", intent.getStringExtra("folder_id"));

        ActivityStudyBin physics = open("11", "2.0", "folder_id", "2.0", "folder_name", intent.getStringExtra("folder_name"));
        // The title is the folder_name passed in.
        assertEquals("Physics", ((TextView) physics.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("Folders(1)", "Mechanics", "Files(1)", "Newton's laws"), texts(physics));

        // Revision ("5.0") holds nothing, so only the empty message shows.
        ActivityStudyBin revision = open("11", "2.0", "folder_id", "5.0", "folder_name", "Revision");
        assertEquals(View.VISIBLE, revision.tv_no_fields.getVisibility());
    }

    @Test
    public void createFolderShowsCreateOnlyForANameAndRefreshesTheListing() {
        ActivityStudyBin screen = open("11", "2.0", "folder_id", "5.0", "folder_name", "Revision");
        assertEquals(View.VISIBLE, screen.tv_no_fields.getVisibility());
        openMenu(screen);
        screen.fabCreateFolder.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView name = dialog.findViewById(R.id.et_your_post);
        View create = dialog.findViewById(R.id.tv_send_notice);
        // A name of spaces keeps Create hidden, so the name is judged after trimming; real text
        // shows it.
        name.setText("   ");
        assertEquals(View.GONE, create.getVisibility());
        name.setText("Biology");
        assertEquals(View.VISIBLE, create.getVisibility());

        create.performClick();
        // After creating, the listing is fetched again: only Biology under Folders(1), the empty
        // message hidden, the dialog dismissed.
        waitUntil(() -> texts(screen).contains("Biology"));
        assertEquals("Folder Created", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Folders(1)", "Biology"), texts(screen));
        assertEquals(View.GONE, screen.tv_no_fields.getVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uploadAsksForStorageThenSendsThePickedFileToS3AndAddsIt() throws Exception {
        ActivityStudyBin screen = open("11", "2.0");
        // The first step of an upload is a request for READ_EXTERNAL_STORAGE.
        screen.uploadFile();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // A real file is written where the picked document points and access is granted, so the
        // upload has bytes to send.
        File doc = new File(Environment.getExternalStorageDirectory(), "Documents/notes.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "lecture notes".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickTheFirstDocument(screen);
        waitUntil(() -> "File Added".equals(ShadowToast.getTextOfLatestToast()));

        // The uploaded object is found by its key prefix in the server's S3 store; the key must
        // keep the .pdf extension and the content must equal the file's bytes.
        String key = null;
        for (String path : server.objects.keySet()) if (path.startsWith("/example-userfiles-bucket/development/111")) key = path;
        assertNotNull(key);
        assertTrue(key.endsWith(".pdf"));
        assertEquals("lecture notes", new String(server.objects.get(key)));
        waitUntil(() -> texts(screen).contains("notes.pdf"));

        // With only the S3 endpoint stopped the transfer fails as Upload failed; once the whole
        // server is stopped an API call fails first, shown as API failure.
        server.s3.stop(0);
        pickTheFirstDocument(screen);
        waitUntil(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        pickTheFirstDocument(screen);
        waitUntil(() -> "API failure".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the menu, taps upload and chooses the first item of the dialog that button shows.
     */
    private static void pickTheFirstDocument(ActivityStudyBin screen) {
        openMenu(screen);
        screen.fabUploadFile.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void aYoutubeVideoIsAddedToTheFolderAndOpensThePlayer() {
        ActivityStudyBin screen = open("11", "2.0");
        openMenu(screen);
        screen.fabUploadYoutube.performClick();
        // The YouTube button starts ActivityUploadVideo with the folder being shown, "1.0" at the
        // root.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("1.0", intent.getStringExtra("folder_id"));

        ActivityUploadVideo upload = Robolectric.buildActivity(ActivityUploadVideo.class, intent).setup().get();
        ((TextView) upload.findViewById(R.id.et_video_name)).setText("Optics");
        ((TextView) upload.findViewById(R.id.et_video_link)).setText("https://www.youtube.com/watch?v=OptVid00042");
        // The upload screen only closes on a success answer, so its finishing proves the video was
        // added.
        upload.findViewById(R.id.btn_add_video).performClick();
        waitUntil(upload::isFinishing);

        // A new root listing is opened to pick up the added video.
        ActivityStudyBin again = open("11", "2.0");
        View video = row(again, "Optics");
        // A video row shows a thumbnail in place of the file icon.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_thumbnail_image_view).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.iv_file_folder_icon).getVisibility());
        // A video's row, recycled for a document, shows the document's icon again.
        RecyclerView.Adapter adapter = rows(again).getAdapter();
        int position = rows(again).getChildAdapterPosition(video);
        // Making and binding a holder by hand puts both binds on one holder, which scrolling would
        // only do by chance.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(rows(again), adapter.getItemViewType(position));
        adapter.bindViewHolder(recycled, position);
        adapter.bindViewHolder(recycled, rows(again).getChildAdapterPosition(row(again, "Syllabus")));
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.video_thumbnail_image_view).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.iv_file_folder_icon).getVisibility());
        video.performClick();
        // Tapping the video starts PlayYouTubeVideo with the id parsed from the link, OptVid00042,
        // and the KEY extra.
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(PlayYouTubeVideo.class.getName(), play.getComponent().getClassName());
        assertEquals("OptVid00042", play.getStringExtra("videoId"));
        assertEquals("standin-youtube-key", play.getStringExtra("KEY"));

        PlayYouTubeVideo player = Robolectric.buildActivity(PlayYouTubeVideo.class, play).setup().get();
        // The player screen is run too; the wait passes once any text in its window contains the
        // video id.
        waitUntil(() -> String.valueOf(texts(player.getWindow().getDecorView())).contains("OptVid00042"));
    }

    /**
     * Walks the view tree depth first and gathers every TextView's text.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void aFileIsDownloadedAndShownThenOpenedFromItsCopy() throws Exception {
        ActivityStudyBin screen = open("11", "2.0");
        row(screen, "Syllabus").performClick();
        // The first tap on a file with no local copy opens ActivityShowAttachment at once, with
        // attachment_url holding the file's URL in encoded form.
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityShowAttachment.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("attachment_url").contains(Uri.encode("http://127.0.0.1:8089/files/syllabus.pdf")));

        File copy = new File(screen.getFilesDir(), "attachments/syllabus.pdf");
        // Meanwhile the file is saved under filesDir/attachments by its last URL segment; the wait
        // needs the rename that ends the download.
        waitUntil(copy::exists);
        assertEquals("Study Bin document Syllabus\n", new String(Files.readAllBytes(copy.toPath())));
        ActivityShowAttachment attachment = Robolectric.buildActivity(ActivityShowAttachment.class, show).setup().get();
        assertEquals("Syllabus", ((TextView) attachment.findViewById(R.id.tv_title)).getText().toString());
        // attachment_url starts with markup, so the WebView gets it through loadData, whose data
        // is checked.
        assertTrue(shadowOf((android.webkit.WebView) attachment.findViewById(R.id.web_view)).getLastLoadData().data.contains("gview"));

        row(screen, "Syllabus").performClick();
        // With the copy present, a second tap opens it directly: ACTION_VIEW on a content URI,
        // with the type from the .pdf extension.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    /**
     * Taps the row's options and waits for the sheet to finish expanding; callers get the
     * behaviour back to check its state.
     */
    private static BottomSheetBehavior<View> openSheet(ActivityStudyBin screen, String item) {
        row(screen, item).findViewById(R.id.iv_options).performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(screen.findViewById(R.id.bottom_sheet));
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        return sheet;
    }

    /**
     * Opens the share card for item, moves one batch, confirms Done in the dialog's positive
     * button and waits for the success toast, after which the card must be closed.
     */
    private void shareWithDone(ActivityStudyBin screen, String item, String move) {
        openSheet(screen, item);
        assertEquals(item, ((TextView) screen.findViewById(R.id.tv_file_folder_name)).getText().toString());
        screen.findViewById(R.id.ll_share).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cv_select_batches).getVisibility());
        // move carries a sign: "+Class 10 A" picks from the unselected list, "-Class 10 A" from
        // the selected list, and substring(1) drops the sign.
        ViewGroup from = screen.findViewById(move.startsWith("+") ? R.id.ll_unselected_batches : R.id.ll_selected_batches);
        for (int i = 0; i < from.getChildCount(); i++) {
            if (((TextView) from.getChildAt(i).findViewById(R.id.tv_batch_name)).getText().toString().equals(move.substring(1))) {
                from.getChildAt(i).performClick();
                break;
            }
        }
        screen.findViewById(R.id.tv_done_batches).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Batches changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.cv_select_batches).getVisibility());
    }

    /** The colour a batch chip's border is drawn in. */
    private static int drawnEdge(View row) {
        Drawable chip = row.findViewById(R.id.tv_batch_name).getBackground();
        // Bounds must be set before drawing; the pixel at (50, 0) lies midway along the chip's top
        // edge.
        chip.setBounds(0, 0, 100, 40);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 0);
    }

    /**
     * Native graphics make Canvas drawing produce real pixels, which drawnEdge reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingMovesBatchesBothWaysAndTheServerKeepsIt() {
        ActivityStudyBin screen = open("11", "2.0");
        openSheet(screen, "Chemistry");
        screen.findViewById(R.id.ll_share).performClick();
        TextView count = screen.findViewById(R.id.tv_selected);
        assertEquals("0 selected", count.getText().toString());
        ViewGroup unselected = screen.findViewById(R.id.ll_unselected_batches);
        // All three batches start unselected; tapping one moves it to the selected list and the
        // count reads 1 selected.
        assertEquals(3, unselected.getChildCount());
        unselected.getChildAt(0).performClick();
        assertEquals("1 selected", count.getText().toString());
        assertEquals(2, unselected.getChildCount());
        ViewGroup selected = screen.findViewById(R.id.ll_selected_batches);
        // The border colour marks which list a chip is in; a deselected chip goes back to the end
        // of the unselected list, index 2.
        assertEquals(0xFF2E7D32, drawnEdge(selected.getChildAt(0)));
        selected.getChildAt(0).performClick();
        assertEquals(0xFF9E9E9E, drawnEdge(unselected.getChildAt(2)));
        // Cancel closes the card without sending and shows the listing again.
        screen.findViewById(R.id.tv_cancel_batches).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.cv_select_batches).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nsv).getVisibility());

        ActivityStudyBin fresh = open("11", "2.0");
        // Chemistry gains Class 10 A and Syllabus loses it; the student's new listing, with
        // Chemistry and no Files header, shows both changes reached the server.
        shareWithDone(fresh, "Chemistry", "+Class 10 A");
        shareWithDone(fresh, "Syllabus", "-Class 10 A");
        signIn("21", "1.0");
        ActivityStudyBin student = open("21", "1.0");
        assertEquals(List.of("Folders(2)", "Physics", "Chemistry"), texts(student));

        server.stop();
        openSheet(fresh, "Physics");
        fresh.findViewById(R.id.ll_share).performClick();
        fresh.findViewById(R.id.tv_done_batches).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With the server down, confirming a share without changes still sends the call; its
        // failure toasts API failure and dismisses the dialog shown right after confirming.
        Dialog changing = ShadowDialog.getLatestDialog();
        waitUntil(() -> "API failure".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(changing.isShowing());
    }

    @Test
    public void aPressOutsideTheSheetCollapsesItAndTheArrowLeaves() {
        ActivityStudyBin screen = open("11", "2.0");
        BottomSheetBehavior<View> sheet = openSheet(screen, "Physics");
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10), outside the expanded sheet, must collapse it.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);

        // The back arrow finishes the screen.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A provider of picked documents, as the storage app is. */
    public static class PickedDocuments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query gives one row holding only the path, so the caller must ask for exactly
            // one column; MatrixCursor rejects a row of another width.
            cursor.addRow(new Object[]{"/sdcard/Documents/notes.pdf"});
            return cursor;
        }
        /**
         * getType gives the MIME type the screen puts in its toast.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedUriIsShownWithItsTypeAndItsPathIsItsDataColumn() {
        Robolectric.setupContentProvider(PickedDocuments.class, "picked");
        ActivityStudyBin screen = open("11", "2.0");
        Uri uri = Uri.parse("content://picked/docs/7");
        // onActivityResult is called directly with request code 123 and RESULT_OK, as a document
        // picker would return.
        screen.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(uri));
        // The toast reads the URI followed by the type from the provider.
        assertEquals("content://picked/docs/7 mime type is application/pdf", ShadowToast.getTextOfLatestToast());
        // getRealPathFromURI returns the value in the provider's single column.
        assertEquals("/sdcard/Documents/notes.pdf", screen.getRealPathFromURI(screen, uri));
    }
}
