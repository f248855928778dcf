/*
 * Exercises the base library's views and helpers inside a running ChessBaseActivity under
 * Robolectric, so they pick up the app's theme, resources and screen size. Each test takes
 * controls from the activity's inflated layout or builds them directly with an AttributeSet made
 * by attrs. It then drives them with synthetic touches, clicks, measure passes or canvas draws and
 * checks the resulting state. Timed behaviour, such as the label spinner and BaseAsyncTask, is
 * waited on by idling the main looper in a bounded loop. A fresh activity is started before every
 * test, so no view state carries from one test to the next.
 */
package org.garlavo.baseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.garlavo.checkmate.ChessBaseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The library's controls, placed with layout attributes in the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Started anew by startApp before each test; views are created against it so they resolve the
     * app theme.
     */
    private Activity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(ChessBaseActivity.class).setup().get();
    }

    /**
     * Builds an AttributeSet from alternating name and value strings: ("ratioX", "16", "ratioY",
     * "9") adds two attributes. Names are looked up as attr resources of the app package, and an
     * odd count fails on pairs[i + 1].
     */
    private static AttributeSet attrs(String... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(pairs[i], "attr", "org.garlavo.checkmate"), pairs[i + 1]);
        }
        return builder.build();
    }

    /**
     * Sends one single-pointer event, with equal down and event times, straight to the view rather
     * than through a parent.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void buttonGroupKeepsExactlyOneButtonChecked() {
        // The group and its buttons come from the activity's inflated layout.
        SmartButtonGroup group = activity.findViewById(R.id.levelGroup);
        SmartButton third = activity.findViewById(R.id.btnLevel3);
        third.performClick();
        assertEquals(R.id.btnLevel3, group.getCheckedButtonId());
        // A second click on the checked button must not uncheck it, so exactly one button stays
        // checked.
        third.performClick();
        for (int id : group.getIds()) {
            assertEquals(id == R.id.btnLevel3, ((SmartButton) activity.findViewById(id)).isChecked());
        }
        // btnStart does not belong to the group, so checking it leaves no button checked and the
        // group reports -1.
        group.setCheckedButtonId(R.id.btnStart);
        assertEquals(-1, group.getCheckedButtonId());
        assertFalse(third.isChecked());

        // As inflation does: the group reads checkedButtonId, then its buttons are added in order.
        SmartButtonGroup inflated = new SmartButtonGroup(activity, attrs("checkedButtonId", "@id/btnLevel2"));
        // The group exists before any button is added, so it must keep the id read from
        // checkedButtonId and check the matching button when that button arrives.
        int[] ids = {R.id.btnLevel1, R.id.btnLevel2, R.id.btnLevel3};
        for (int id : ids) {
            SmartButton button = new SmartButton(activity, null);
            button.setId(id);
            inflated.addView(button);
        }
        assertEquals(R.id.btnLevel2, inflated.getCheckedButtonId());
        for (int id : ids) {
            assertEquals(id == R.id.btnLevel2, ((SmartButton) inflated.findViewById(id)).isChecked());
        }
    }

    @Test
    public void pushButtonClicksOnReleaseInsideAndToggleButtonOnPress() {
        AtomicInteger clicks = new AtomicInteger();
        SmartButton push = new SmartButton(activity, attrs("text", "Push"));
        push.setOnClickListener(v -> clicks.incrementAndGet());
        // Bounds of 100 by 50 put (10, 10) inside the button and (200, 10) outside it.
        push.layout(0, 0, 100, 50);
        touch(push, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(push.isPressed());
        touch(push, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, clicks.get());
        assertFalse(push.isPressed());
        // Sliding out of the bounds before release must cancel both the click and the pressed
        // state.
        touch(push, MotionEvent.ACTION_DOWN, 10, 10);
        touch(push, MotionEvent.ACTION_MOVE, 200, 10);
        touch(push, MotionEvent.ACTION_UP, 200, 10);
        assertEquals(1, clicks.get());
        assertFalse(push.isPressed());
        touch(push, MotionEvent.ACTION_DOWN, 10, 10);
        // A cancel ends the press without a click.
        touch(push, MotionEvent.ACTION_CANCEL, 10, 10);
        assertFalse(push.isPressed());
        // A disabled button ignores the whole gesture, so the count stays at 1.
        push.setEnabled(false);
        touch(push, MotionEvent.ACTION_DOWN, 10, 10);
        touch(push, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, clicks.get());

        // The toggle is never laid out and still reacts on the down event itself: it flips to
        // checked and fires the click at once, taking the count to 2.
        SmartButton toggle = new SmartButton(activity, attrs("toggleButton", "true"));
        toggle.setOnClickListener(v -> clicks.incrementAndGet());
        touch(toggle, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(toggle.isChecked());
        assertTrue(toggle.isPressed());
        assertEquals(2, clicks.get());
        // The next press flips the toggle back to unchecked.
        touch(toggle, MotionEvent.ACTION_UP, 1, 1);
        touch(toggle, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void labelShowsTextAndIconAndTurnsItsSpinner() {
        SmartLabel label = new SmartLabel(activity, attrs("text", "Level", "textIcon", "@string/warning"));
        assertEquals("Level", label.textView.getText().toString());
        assertEquals(activity.getString(R.string.warning), label.iconView.getText().toString());

        SmartButton button = new SmartButton(activity, attrs("text", "Go"));
        // A plain label and a button run the same spinner checks, with the button handled as a
        // SmartLabel.
        for (SmartLabel spinning : new SmartLabel[] {label, button}) {
            ((ViewGroup) activity.findViewById(R.id.bannerContainer)).addView(spinning);
            // The view has just been attached to the banner container; turning the spinner on
            // swaps the icon text for the spinner glyph.
            spinning.setSpinner(true);
            assertEquals(activity.getString(R.string.spinner_icon), spinning.iconView.getText().toString());
            // Zero specs are UNSPECIFIED, so the icon measures at its natural width, which must be
            // non-zero once the glyph is set.
            spinning.measure(0, 0);
            assertTrue(spinning.iconView.getMeasuredWidth() > 0);
            // The rotation only advances when the main looper runs, so the loop idles it 10 ms at
            // a time until the icon turns or 5 s pass.
            long end = System.currentTimeMillis() + 5000;
            while (spinning.iconView.getRotation() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertNotEquals(0f, spinning.iconView.getRotation(), 0f);
            // Stopping the spinner resets the rotation to exactly zero.
            spinning.setSpinner(false);
            assertEquals(0f, spinning.iconView.getRotation(), 0f);
        }
        // The label's own icon text comes back once its spinner stops.
        assertEquals(activity.getString(R.string.warning), label.iconView.getText().toString());

        ViewGroup container = (ViewGroup) label.getParent();
        // Detaching a spinning label drops its timer and reattaching recreates it, so the spinner
        // only runs while attached.
        label.setSpinner(true);
        container.removeView(label);
        assertNull(label.spinnerTimer);
        container.addView(label);
        assertNotNull(label.spinnerTimer);
        label.setSpinner(false);

        // Disabling dims the text to the normalAlpha of the theme attributes.
        label.setEnabled(false);
        assertEquals(BaseApplication.getStyleAttributes(activity).normalAlpha, label.textView.getAlpha(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bevelDrawsRaisedSunkenSolidAndNoBorder() {
        View view = new View(activity);
        // The probes sit near the left edge (3, 30), near the right edge (96, 30) and at the
        // centre (50, 30) of the 100 by 60 bounds; raised means light on the left, dark on the
        // right.
        BevelDrawable outset = draw(view, BevelDrawable.BorderStyle.OUTSET);
        Bitmap raised = render(outset);
        assertEquals(outset.lightColor, raised.getPixel(3, 30));
        assertEquals(outset.darkColor, raised.getPixel(96, 30));
        assertEquals(outset.baseColor, raised.getPixel(50, 30));

        // Pressing the view the drawable was made for inverts the bevel and fills the face with
        // pressedColor.
        view.setPressed(true);
        Bitmap pressed = render(outset);
        assertEquals(outset.darkColor, pressed.getPixel(3, 30));
        assertEquals(outset.lightColor, pressed.getPixel(96, 30));
        assertEquals(outset.pressedColor, pressed.getPixel(50, 30));

        BevelDrawable solid = draw(view, BevelDrawable.BorderStyle.SOLID);
        Bitmap solidBitmap = render(solid);
        // A solid border has the same colour on both sides.
        assertEquals(solidBitmap.getPixel(3, 30), solidBitmap.getPixel(96, 30));

        // The view is still pressed here, so with no border the fill reaching the left edge is
        // pressedColor.
        BevelDrawable none = draw(view, BevelDrawable.BorderStyle.NONE);
        assertEquals(none.pressedColor, render(none).getPixel(3, 30));
    }

    private BevelDrawable draw(View view, BevelDrawable.BorderStyle style) {
        // The drawable is tied to the view, so it follows the view's pressed state; its bounds
        // match the 100 by 60 bitmap that render creates.
        BevelDrawable drawable = new BevelDrawable(activity, view, 8, 0, 0, style, true, true, true, true);
        drawable.setBounds(0, 0, 100, 60);
        return drawable;
    }

    private static Bitmap render(BevelDrawable drawable) {
        // ARGB_8888 keeps exact colours, so getPixel can be compared with the drawable's colour
        // fields.
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void spacerIsASquareScaledFromTheScreen() {
        SmartSpacer spacer = new SmartSpacer(activity, attrs("size", "2.0"));
        // The AT_MOST 300 limit is above the 41 px result, so it does not shrink the square.
        spacer.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), 0);
        // 320 px wide screen: 2 x 320 x 0.065 = 41.6
        assertEquals(41, spacer.getMeasuredWidth());
        assertEquals(41, spacer.getMeasuredHeight());
    }

    @Test
    public void ratioLayoutFitsItsRatioAndHidesOnWideScreens() {
        SmartRatioLayout box = new SmartRatioLayout(activity, attrs("ratioX", "16", "ratioY", "9"));
        assertEquals(View.VISIBLE, box.getVisibility());
        // At 320 by 400 the width binds, so the height is 320 × 9 / 16 = 180.
        box.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(320, box.getMeasuredWidth());
        assertEquals(180, box.getMeasuredHeight());
        // At 320 by 90 the height binds, so the width is 90 × 16 / 9 = 160.
        box.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        assertEquals(160, box.getMeasuredWidth());
        assertEquals(90, box.getMeasuredHeight());

        // The screen is 320 x 470, wider than 0.5.
        assertEquals(View.GONE, new SmartRatioLayout(activity, attrs("minScreenRatio", "0.5")).getVisibility());
    }

    @Test
    public void dummyAdIsBannerSizedForTheOrientation() {
        // On the 320 px portrait screen an empty attribute set gives a 320 by 71 placeholder that
        // prints its px and dp sizes at density 1.0.
        TestDummyAd portrait = new TestDummyAd(activity, attrs());
        assertEquals(320, portrait.getMinimumWidth());
        assertEquals(71, portrait.getMinimumHeight());
        assertEquals("320x71px - 320x71dp, d=1.0", portrait.getText().toString());

        // A new activity is built after switching to landscape, and the placeholder made from it
        // is narrow and tall.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(ChessBaseActivity.class).setup().get();
        TestDummyAd side = new TestDummyAd(landscape, attrs());
        assertEquals(165, side.getMinimumWidth());
        assertEquals(320, side.getMinimumHeight());
    }

    @Test
    public void minSizeBoxIsAtLeast48dp() {
        // At density 1.0, 48 dp is 48 px, which the minimum height shows.
        TestMinSizeDp box = new TestMinSizeDp(activity, attrs());
        assertEquals("48", box.getText().toString());
        assertEquals(48, box.getMinimumHeight());
        assertEquals(24f, box.getTextSize(), 0f);
        assertEquals(Color.BLACK, box.getCurrentTextColor());
    }

    @Test
    public void layoutAttributeWinsOverStyleOverDefault() {
        // The layout gives textScale, the style gives the border settings and nothing gives text,
        // so one lookup checks all three sources.
        StyledAttributes styled = new StyledAttributes(activity, StyleRes.smartButtonStyle, AttrRes.SmartButton,
                attrs("textScale", "1.5"));
        assertEquals(1.5f, styled.getFloat(AttrRes.SmartButton_textScale, 1f), 0f);
        assertEquals(BevelDrawable.BorderStyle.OUTSET.value, styled.getInt(AttrRes.SmartButton_borderStyle, 0));
        assertTrue(styled.getBoolean(AttrRes.SmartButton_rightBorder, true));
        assertNull(styled.getString(AttrRes.SmartButton_text));
        // Each StyledAttributes is recycled after its last read.
        styled.recycle();

        // With no layout value, the style's 0.55 is returned instead of the 1f default.
        StyledAttributes plain = new StyledAttributes(activity, StyleRes.smartButtonStyle, AttrRes.SmartButton, attrs());
        assertEquals(0.55f, plain.getFloat(AttrRes.SmartButton_textScale, 1f), 0.0001f);
        plain.recycle();
    }

    @Test
    public void asyncTaskWorksInTheBackgroundThenOnTheUiThreadEvenAfterAThrow() throws Exception {
        // Runs once normally and once with doInBackground throwing; both runs must still reach
        // onPostExecute.
        for (boolean fail : new boolean[] {false, true}) {
            AtomicReference<Thread> worker = new AtomicReference<>();
            AtomicReference<Thread> post = new AtomicReference<>();
            // Constructing the task starts it; there is no separate execute call.
            new BaseAsyncTask(activity) {
                @Override
                public void doInBackground() throws engine.FenParseException {
                    worker.set(Thread.currentThread());
                    if (fail) {
                        throw new engine.FenParseException("fails");
                    }
                }

                @Override
                public void onPostExecute() {
                    post.set(Thread.currentThread());
                }
            };
            // onPostExecute only runs when the main looper is idled, so the loop idles and sleeps
            // until it has run or 10 s pass.
            long end = System.currentTimeMillis() + 10000;
            while (post.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The background work ran off the main thread and the follow-up ran on it.
            assertNotSame(Looper.getMainLooper().getThread(), worker.get());
            assertSame(Looper.getMainLooper().getThread(), post.get());
        }
    }

    @Test
    public void dataManagerKeepsOneStoredObjectAndTreatsUnreadableDataAsEmpty() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // A manager over an empty store reports empty.
        BaseDataManager data = new BaseDataManager(app);
        assertTrue(data.isEmpty());
        data.saveData(new BaseDataManager.StoredData());
        // A new manager reads back what the first one saved.
        BaseDataManager reread = new BaseDataManager(app);
        assertFalse(reread.isEmpty());
        // loadData returns a new object, not the first manager's cached one.
        assertNotSame(data.getCachedData(), reread.loadData());

        // Overwriting the "data" key with a plain string makes later managers treat the store as
        // empty and load null instead of failing.
        data.putString("data", "not serialized");
        assertTrue(new BaseDataManager(app).isEmpty());
        assertNull(new BaseDataManager(app).loadData());
    }
}
