/*
 * Robolectric tests, with native graphics so drawing gives real pixels, of three widgets of a
 * freshly started MainActivity: the mask view's radius and opacity buttons, the target crosshair
 * toggle and the zoom roller. setUp builds a new phone and activity before each test. Private
 * widget fields are read through TestDevice.field, and held-button repeats are driven by advancing
 * the paused main looper's clock with idleFor.
 */
package com.miterix.TelescopeBx72.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.miterix.TelescopeBx72.MainActivity;
import com.miterix.TelescopeBx72.R;
import com.miterix.TelescopeBx72.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {

    private MainActivity a;

    @Before
    public void setUp() {
        TestDevice.phone();
        a = TestDevice.start().get();
    }

    private int mask(String name) {
        // The value is cast to Integer and unboxed, so the named field must hold an int.
        return TestDevice.<Integer>field(a.findViewById(R.id.maskView), name);
    }

    private void idleFor(long ms) {
        // Advances the clock by ms and runs every task that falls due in that time, which is what
        // lets a held button repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void hold(int id, long ms) {
        View b = a.findViewById(id);
        // The long click starts the repeat and the ACTION_UP ends it, so the time idled between
        // them decides how many steps happen.
        b.performLongClick();
        idleFor(ms);
        // A bare UP at (0, 0), with no matching DOWN, is enough to stop the repeat.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps step radius and opacity once, holding repeats until release, bounds hold. */
    @Test
    public void maskSteps() {
        int r = mask("radius");
        int o = mask("opacity");
        a.findViewById(R.id.radiusPlus).performClick();
        a.findViewById(R.id.opacityMinus).performClick();
        assertEquals(r + 1, mask("radius"));
        // One tap moves radius by 1 and opacity by 5.
        assertEquals(o - 5, mask("opacity"));
        a.findViewById(R.id.radiusMinus).performClick();
        a.findViewById(R.id.opacityPlus).performClick();
        assertEquals(r, mask("radius"));
        assertEquals(o, mask("opacity"));

        hold(R.id.radiusMinus, 100);
        int held = mask("radius");
        // After a 100 ms hold the radius has fallen by at least 3 steps.
        assertTrue(held < r - 2);
        idleFor(500);
        // Another 500 ms after release changes nothing, which shows that the release stopped the
        // repeat.
        assertEquals(held, mask("radius"));

        hold(R.id.radiusMinus, 3000);
        hold(R.id.opacityPlus, 3000);
        // Three-second holds reach the limits: radius runs from 5 to 50 and opacity from 0 to 255.
        assertEquals(5, mask("radius"));
        assertEquals(255, mask("opacity"));
        hold(R.id.radiusPlus, 3000);
        hold(R.id.opacityMinus, 3000);
        assertEquals(50, mask("radius"));
        assertEquals(0, mask("opacity"));

        // Drawn: the corner is covered, the centre is clear.
        a.findViewById(R.id.opacityPlus).performClick();
        View m = a.findViewById(R.id.maskView);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        m.draw(new Canvas(bmp));
        // The corner's alpha equals the opacity of 5, while the centre stays fully transparent.
        assertEquals(5, Color.alpha(bmp.getPixel(0, 0)));
        assertEquals(0, Color.alpha(bmp.getPixel(m.getWidth() / 2, m.getHeight() / 2)));
    }

    /** btnTarget shows and hides the crosshair and follows it with its selected state. */
    @Test
    public void targetToggles() {
        View btn = a.findViewById(R.id.btnTarget);
        View target = a.findViewById(R.id.imgTarget);
        assertEquals(View.VISIBLE, target.getVisibility());
        btn.performClick();
        assertEquals(View.INVISIBLE, target.getVisibility());
        // The selected state follows visibility, so the button is deselected while the crosshair
        // is hidden.
        assertFalse(btn.isSelected());
        btn.performClick();
        assertEquals(View.VISIBLE, target.getVisibility());
        assertTrue(btn.isSelected());
    }

    private void drag(View v, float from, float to) {
        // DOWN at x = from, then MOVE to x = to, with y fixed at 10 and no UP sent.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
    }

    /** The zoom roller turns while zoom is inside its limits and stays still at 1x. */
    @Test
    public void rollerTurns() {
        View roller = a.findViewById(R.id.zoomRoller);
        // At the start a leftward drag of 50 leaves shift at exactly 0. A rightward drag of 10
        // then moves it, and a leftward drag of 100 leaves it unchanged.
        drag(roller, 100, 50);
        assertEquals(0f, TestDevice.<Float>field(roller, "shift"), 0);
        drag(roller, 100, 110);
        float shift = TestDevice.field(roller, "shift");
        assertNotEquals(0f, shift, 0);
        drag(roller, 100, 0);
        assertEquals(shift, TestDevice.<Float>field(roller, "shift"), 0);
    }
}
