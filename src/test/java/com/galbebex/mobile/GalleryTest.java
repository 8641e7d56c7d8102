/*
 * Robolectric tests for picture viewing, run against the stub server held by the base class: the
 * gallery screen, and the course and photo tabs of a teacher's detail. Each test seeds the
 * server's in-memory data, either PNG bytes under files/teacher/ or extra selfie records, then
 * builds the screen, waits for the asynchronous loads to land and asserts on the view tree. The
 * helpers must run in a fixed order. picture() has to run before a screen asks for that file.
 * teacherInfo() fetches the detail reply through the app's own HTTP client before show() passes it
 * to a fragment as its data argument.
 */
package com.galbebex.mobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.activity.home.GalleryActivity;
import com.galbebex.mobile.fragment.main.FragmentTeacherCourse;
import com.galbebex.mobile.fragment.main.FragmentTeacherVideo;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.gallery.GalleryWidget.GalleryViewPager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends ServerTestCase {
    /**
     * Prefix shared by every picture URL in these tests. picture() stores each file under the
     * matching teacher/ key, so the prefix plus a name resolves to the bytes stored under that
     * name.
     */
    private static final String PICTURES = "http://m.tutor.example/files/teacher/";

    /** Puts a one-colour picture on the server under files/teacher/name. */
    @SuppressWarnings("unchecked")
    private void picture(String name, int color) {
        // A 4x4 bitmap is enough, since shownColor only ever reads the pixel at (0,0), and
        // eraseColor fills every pixel with the one colour.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG keeps each pixel exactly, so the colour decoded from the shown page equals the
        // colour written here, and the exact assertEquals on Color values can hold.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ((Map<String, Object>) server.data.get("files")).put("teacher/" + name, png.toByteArray());
    }

    /** The gallery's current page (the pages lie side by side, a screen wide each). */
    private static ImageView shownPage(GalleryViewPager viewer) {
        // Picks the child whose left edge is the current item times the pager width. For example,
        // item 1 of a 720-wide pager is the child whose left is 720.
        for (int i = 0; i < viewer.getChildCount(); i++) {
            if (viewer.getChildAt(i).getLeft() == viewer.getCurrentItem() * viewer.getWidth()) {
                return (ImageView) viewer.getChildAt(i);
            }
        }
        // Reached when no child lines up with the current item, for example before layout has
        // given the pager a width.
        throw new AssertionError("no current page");
    }

    private static int shownColor(GalleryViewPager viewer) {
        // The cast throws if the page still holds something other than a BitmapDrawable, which is
        // why the tests first wait for one before sampling.
        return ((BitmapDrawable) shownPage(viewer).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** The teacher detail reply, as /teacherInfo.action sends it to the screens that show a teacher. */
    private String teacherInfo(FragmentActivity activity, String tutorId) throws Exception {
        // A one-slot array lets the anonymous callback write the result. The callback runs later,
        // and a null slot means no answer yet.
        final String[] reply = new String[1];
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tutorId);
        // Uses the app's own XUtil client, so the reply is the string the detail screens receive,
        // not one built by the test.
        new XUtil().sendRequestByPost(activity, XUtil.setMethod("/teacherInfo.action?action=index"), params, new XUtil.PostCallbackIA() {
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                reply[0] = (String) responseInfo.result;
            }

            public void onFailure(HttpException error, String msg) {
                // On failure the message fills the slot, so the wait still ends and the message is
                // returned in place of the reply.
                reply[0] = msg;
            }
        });
        // Blocks until either callback has filled the slot.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** Shows the fragment with the reply as its "data", in a plain FragmentActivity. */
    private View show(FragmentActivity activity, Fragment fragment, String data) {
        // Writes into the existing arguments bundle, so the fragment must come from a newInstance
        // that set arguments; getArguments() returns null otherwise and this line would throw.
        fragment.getArguments().putString("data", data);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // executePendingTransactions runs the commit at once, so the view has been created and
        // getView() is non-null; idle() then lets work posted during creation finish.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return fragment.getView();
    }

    // the gallery opens on the tapped picture, shows each picture from its address and pages by a swipe
    @Test
    public void galleryShowsThePicturesFromTheTappedOneAndPages() throws Exception {
        // Three distinct colours, so the colour on screen shows which URL was loaded.
        picture("a.png", Color.RED);
        picture("b.png", Color.GREEN);
        picture("c.png", Color.BLUE);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pictureList", new ArrayList<String>(Arrays.asList(PICTURES + "a.png", PICTURES + "b.png", PICTURES + "c.png")));
        // galleryIndex 1 is the second entry, b.png, so the first check proves the gallery opens
        // on the tapped picture and not at the start.
        bundle.putInt("galleryIndex", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtras(bundle);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final GalleryViewPager viewer = (GalleryViewPager) gallery.findViewById(R.id.viewer);
        // One page per entry of pictureList.
        assertEquals(3, viewer.getAdapter().getCount());
        // The picture loads asynchronously, and until a BitmapDrawable is set the page has no
        // bitmap to sample.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownPage(viewer).getDrawable() instanceof BitmapDrawable;
            }
        });
        // Each page view is tagged with its URL, which ties the page to its list entry.
        assertEquals(PICTURES + "b.png", shownPage(viewer).getTag());
        assertEquals(Color.GREEN, shownColor(viewer));

        // a finger swept from right to left turns to the next picture
        long t = SystemClock.uptimeMillis();
        // The finger goes down 10 px from the right edge at mid-height and moves left in four 50
        // px steps 10 ms apart. It lifts 200 px left of the start after 50 ms, a quick leftward
        // sweep.
        float y = viewer.getHeight() / 2f;
        float x = viewer.getWidth() - 10;
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 50 * i, y, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Advances the main looper by a second so the settling scroll finishes before the current
        // item and page positions are read.
        shadowOf(gallery.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, viewer.getCurrentItem());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownPage(viewer).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(PICTURES + "c.png", shownPage(viewer).getTag());
        assertEquals(Color.BLUE, shownColor(viewer));
    }

    // the teacher's course tab: addresses, the price of each grade, and the week's teaching times
    @Test
    public void teacherCourseShowsAddressesPricesAndTheWeek() throws Exception {
        // A bare FragmentActivity is enough as host, because show() adds the fragment to
        // android.R.id.content and needs no app layout.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The detail of tutor 1002 is fetched first and handed to the fragment as its data.
        View view = show(activity, FragmentTeacherCourse.newInstance(1), teacherInfo(activity, "1002"));

        // assertEquals compares the trailing newline as well, so the address text must end with
        // one.
        assertEquals("朝阳学区:朝阳区建国路8号\n", text(view, R.id.tvAddress));
        LinearLayout prices = (LinearLayout) view.findViewById(R.id.llCoursePrice);
        // One price row for each grade the teacher offers.
        assertEquals(2, prices.getChildCount());
        assertEquals("高一数学", text(prices.getChildAt(0), R.id.tvName));
        assertEquals("￥150/课时", text(prices.getChildAt(0), R.id.tvPrice));
        assertEquals("高三数学", text(prices.getChildAt(1), R.id.tvName));
        // The first row shows ivBaseline and the second has it GONE.
        assertEquals(View.VISIBLE, prices.getChildAt(0).findViewById(R.id.ivBaseline).getVisibility());
        assertEquals(View.GONE, prices.getChildAt(1).findViewById(R.id.ivBaseline).getVisibility());

        // the server's partDay [[2,0],[4,1],[6,2],[7,0]]: 二 and 日 上午, 四 下午, 六 晚上
        ViewGroup week = (ViewGroup) view.findViewById(R.id.weekTimeView);
        // Row 0 of the week grid is the header. Cell 0 is its corner and cells 1 to 7 are the
        // days, so cell 7 holds the last day.
        assertEquals("日", ((TextView) ((ViewGroup) week.getChildAt(0)).getChildAt(7)).getText().toString());
        List<String> checked = new ArrayList<String>();
        // Rows 1 to 3 are the parts of the day and cells 1 to 7 the days, with cell 0 holding the
        // row's label. Each tick is recorded as "label day", so partDay entry [2,0] yields row 1's
        // label followed by 2.
        for (int part = 1; part <= 3; part++) {
            ViewGroup row = (ViewGroup) week.getChildAt(part);
            for (int day = 1; day <= 7; day++) {
                if ("✓".equals(((TextView) row.getChildAt(day)).getText().toString())) {
                    checked.add(((TextView) row.getChildAt(0)).getText() + " " + day);
                }
            }
        }
        // The expected list follows the loops' row-then-day order, not the order of partDay.
        assertEquals(Arrays.asList("上午 2", "上午 7", "下午 4", "晚上 6"), checked);
    }

    // the teacher's photo tab: selfies four to a row, eight at a time, more on 加载更多照片, a tap opens the gallery there
    @Test
    @SuppressWarnings("unchecked")
    public void teacherVideoListsSelfiesByPagesAndOpensTheGallery() throws Exception {
        // Appends eight selfies numbered 3 to 10 to teacher 1002's pictures on the server.
        // Together with the two already there, that makes ten.
        List<Object> pictures = (List<Object>) ((Map<String, Object>) ((Map<String, Object>) server.data.get("teacherDetails")).get("1002")).get("pictures");
        for (int i = 3; i <= 10; i++) {
            Map<String, Object> selfie = new LinkedHashMap<String, Object>();
            selfie.put("pictureAddress", PICTURES + "1002_" + i + ".jpg");
            selfie.put("pictureAddressType", "1");
            pictures.add(selfie);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = show(activity, FragmentTeacherVideo.newInstance(2), teacherInfo(activity, "1002"));

        LinearLayout panel = (LinearLayout) view.findViewById(R.id.llVideoPanel);
        // The first eight pictures at four per row make two rows, and the 加载更多照片 button is the
        // third child.
        assertEquals(3, panel.getChildCount());
        assertEquals(4, ((LinearLayout) panel.getChildAt(0)).getChildCount());
        // Each cell is tagged with its picture URL, and the first cell holds the first picture.
        assertEquals(PICTURES + "1002_1.jpg", ((LinearLayout) panel.getChildAt(0)).getChildAt(0).getTag());
        TextView more = (TextView) panel.getChildAt(2);
        assertEquals("加载更多照片", more.getText().toString());

        // the last two come in a row padded with two empty cells, and the button goes
        more.performClick();
        assertEquals(3, panel.getChildCount());
        LinearLayout last = (LinearLayout) panel.getChildAt(2);
        assertEquals(4, last.getChildCount());
        assertEquals(PICTURES + "1002_10.jpg", last.getChildAt(1).getTag());
        assertEquals(null, last.getChildAt(2).getTag());

        // Tapping the tenth picture opens the gallery at index 9, counted from 0 across all ten.
        // The gallery gets the whole list, not just the page loaded last.
        last.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, intent.getIntExtra("galleryIndex", -1));
        ArrayList<String> list = intent.getStringArrayListExtra("pictureList");
        assertEquals(10, list.size());
        assertTrue(list.get(9).endsWith("1002_10.jpg"));
    }
}
