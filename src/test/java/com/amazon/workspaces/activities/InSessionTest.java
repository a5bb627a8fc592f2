/*
 * Robolectric tests of the in-session screen against the engine, whose commands are read back as
 * text lines. Each test starts a session through InSessionHarness, marks the engine log, acts
 * through the view, the menu drawer, keys or PcoipStatusListener callbacks, and compares engine()
 * with lines such as "mouse x y wheel w buttons b", "key n down", "unicode U+XXXX down" or
 * "topology WxH". The helpers touch, menu, key, wheel and carouselKey dispatch input and idle the
 * main looper where the app posts its work. Process-wide state such as the default locale is
 * restored wherever a test changes it.
 */
package com.amazon.workspaces.activities;

import static com.amazon.workspaces.activities.InSessionHarness.engine;
import static com.amazon.workspaces.activities.InSessionHarness.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.application.WorkspacesApplication;
import com.amazon.workspaces.connection.PcoipStatusListener;
import com.amazon.workspaces.util.Preferences;
import com.amazon.workspaces.views.InSessionView;
import com.amazon.workspaces.views.KeyboardCarouselView;
import com.drarovex.pcoip.core.client.ConnectionState;
import com.drarovex.pcoip.core.client.CursorType;
import com.drarovex.pcoip.core.client.DisconnectCause;
import com.drarovex.pcoip.vchan.plugins.ClipboardDataPlainText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InSessionTest {

    @Test
    public void connectsAndShowsTheDesktop() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        List<String> lines = engine();
        // Lines come from the mark set inside start, so the first is the connect to the loopback
        // host at port 4172.
        assertEquals("connect 127.0.0.1:4172", lines.get(0));
        // The topology line gives width x height, both positive with no leading zero.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("topology [1-9][0-9]*x[1-9][0-9]*")));
        InSessionView view = activity.findViewById(R.id.inSessionView);
        // The view is drawn into a bitmap and saved, so the desktop shown can be inspected after
        // the run.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        try (FileOutputStream out = new FileOutputStream("target/insession-screenshot.png")) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Away from the pointer, which is drawn at the centre.
        assertEquals(0xFF2E8B2E, shown.getPixel(5, 5));
    }

    @Test
    public void remoteCursorShapeBecomesThePointer() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        InSessionView view = activity.findViewById(R.id.inSessionView);
        // The engine's 16 x 16 arrow, not the app's default 16 x 24 pointer.
        assertEquals(16, view.mCurrentCursor.getWidth());
        // Height 16 tells the engine's arrow apart from the default pointer, which is 24 high.
        assertEquals(16, view.mCurrentCursor.getHeight());
    }

    @Test
    public void monochromeCursorScalesWithItsHotspot() throws Exception {
        // xhdpi doubles the scale, so the 32-pixel cursor becomes 64 and the hotspot (3, 5)
        // becomes (6, 10).
        RuntimeEnvironment.setQualifiers("xhdpi");
        // A fresh process: the engine's listener takes this test's application.
        ReflectionHelpers.setStaticField(PcoipStatusListener.class, "sInstance", null);
        InSessionView view = InSessionHarness.start().get().findViewById(R.id.inSessionView);
        // 32 x 32, one bit a pixel: the AND plane clear, the XOR plane white on the second row only.
        byte[] planes = new byte[256];
        // One bit a pixel gives 32 / 8 = 4 bytes a row and 32 rows, 128 bytes a plane; the AND
        // plane fills bytes 0–127 and the XOR plane 128–255, so bytes 132–135 are XOR row 1.
        Arrays.fill(planes, 128 + 4, 128 + 8, (byte) 0xFF);
        PcoipStatusListener.getInstance().onCursorShapeChanged(CursorType.BMP_COLOR, 3, 5, 32, 32, 1, 1, planes, null);
        ShadowLooper.idleMainLooper();
        // Doubled, XOR row 1 becomes rows 2–3, so pixel (0, 2) is white, while rows 0 and 4, whose
        // planes are both clear, read as opaque black.
        assertEquals(64, view.mCurrentCursor.getWidth());
        assertEquals(0xFF000000, view.mCurrentCursor.getPixel(0, 0));
        assertEquals(0xFFFFFFFF, view.mCurrentCursor.getPixel(0, 2));
        assertEquals(0xFF000000, view.mCurrentCursor.getPixel(0, 4));
        // The hotspot is read from PointerIcon's private fields and must be the scaled (6, 10).
        assertEquals(Arrays.asList(6f, 10f), Arrays.asList(ReflectionHelpers.getField(view.getPointerIcon(), "mHotSpotX"),
                ReflectionHelpers.getField(view.getPointerIcon(), "mHotSpotY")));
    }

    /**
     * One pointer, with down and event time both now; idling 50 ms of clock lets delayed handlers,
     * such as tap detection, fire.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Clicks the drawer item at a position. As these tests use it, 1 shows the key carousel, 2 the
     * settings dialog, 3 the health panel, 4 sends one key, and 5 asks to disconnect.
     */
    private static void menu(InSessionActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.drawer);
        shadowOf(drawer).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Down and up are dispatched back to back, with no idling in between.
     */
    private static void key(InSessionActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void tapInDirectModeClicksAtThatPoint() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        View view = activity.findViewById(R.id.inSessionView);
        mark();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // The absolute position is scaled to 0–65535 of the view with integer division: at width
        // 1080, 100 * 65535 / 1080 = 6068.
        int x = 100 * 65535 / view.getWidth();
        int y = 100 * 65535 / view.getHeight();
        // A tap is reported as a press with buttons 1 and a release with buttons 0 at the same
        // point, with the wheel at 0.
        List<String> click = Arrays.asList("mouse " + x + " " + y + " wheel 0 buttons 1", "mouse " + x + " " + y + " wheel 0 buttons 0");
        assertEquals(click, engine());

        // A later tap, whose event the host reuses once it is dispatched, before the tap is reported.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        mark();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        view.dispatchTouchEvent(down);
        // Recycling returns the down event to the pool; the obtain below can hand back the same
        // object and overwrite it with a move to (300, 300). The expected click is still at (100,
        // 100), so the reported tap must use what was captured at dispatch.
        down.recycle();
        // The result is discarded; the call only serves to reuse the pooled object.
        MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 300, 0);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(click, engine());
    }

    @Test
    public void trackpadModeButtonsClick() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        ListView drawer = activity.findViewById(R.id.drawer);
        // Row 0 holds the trackpad switch; checking it turns trackpad mode on.
        View row = drawer.getAdapter().getView(0, null, drawer);
        ((Switch) row.findViewById(R.id.menu_switch)).setChecked(true);
        // The trackpad row, recycled for the settings action, shows no switch.
        assertEquals(View.GONE, drawer.getAdapter().getView(2, row, drawer).findViewById(R.id.menu_switch).getVisibility());
        // The right-click button is expected visible once trackpad mode is on.
        View right = activity.findViewById(R.id.right_click);
        assertEquals(View.VISIBLE, right.getVisibility());
        mark();
        touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        touch(right, MotionEvent.ACTION_UP, 5, 5);
        List<String> lines = engine();
        // A touch on the right-click button reports buttons 4 on press and 0 on release.
        assertTrue(lines.toString(), lines.get(0).endsWith("buttons 4") && lines.get(1).endsWith("buttons 0"));

        // A mouse's secondary button, which Android reports as Back, clicks right once.
        mark();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A Back key from a mouse source; exactly two lines are expected, so it is reported as
            // a single right click rather than handled as navigation.
            activity.dispatchKeyEvent(new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_MOUSE));
        }
        lines = engine();
        assertTrue(lines.toString(), lines.size() == 2 && lines.get(0).endsWith("buttons 4") && lines.get(1).endsWith("buttons 0"));
    }

    /**
     * Sends one mouse scroll of +1 on the vertical axis at (50, 50) and returns the wheel value
     * from the last engine line: "mouse 100 200 wheel -3 buttons 0" gives "-3".
     */
    private static String wheel(View view) throws Exception {
        mark();
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 50;
        coords.y = 50;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, 1);
        long now = SystemClock.uptimeMillis();
        // A mouse tool type and a mouse source, so the event is taken as a wheel scroll rather
        // than a touch.
        view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_MOUSE, 0));
        List<String> lines = engine();
        return lines.get(lines.size() - 1).replaceAll(".* wheel (-?[0-9]+) .*", "$1");
    }

    @Test
    public void wheelScrollFollowsTheScrollDirectionSetting() throws Exception {
        View view = InSessionHarness.start().get().findViewById(R.id.inSessionView);
        String normal = wheel(view);
        // Scroll direction 1 must flip the sign of the wheel value.
        Preferences.setScrollDirection(RuntimeEnvironment.getApplication(), 1);
        assertEquals(String.valueOf(-Integer.parseInt(normal)), wheel(view));
        // Needed because for 0 the negation check passes trivially: -0 prints as "0".
        assertTrue(!normal.equals("0"));
    }

    @Test
    public void hardwareKeysUseTheLocaleLayout() throws Exception {
        // An attached keyboard, as Android reports one.
        RuntimeEnvironment.setQualifiers("+keysexposed-qwerty");
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The configuration the app reads is changed directly, so a hardware keyboard counts as
        // present.
        Configuration attached = new Configuration(resources.getConfiguration());
        attached.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        resources.updateConfiguration(attached, null);
        // The default locale is JVM-wide, so it is saved here and restored in finally to keep
        // later tests unaffected.
        Locale locale = Locale.getDefault();
        try {
            InSessionActivity activity = InSessionHarness.start().get();
            mark();
            // Each key is sent under the locale set just before it, so the same key code can map
            // differently: Z gives 44 under US and 21 under Germany, and @ gives 3 under US and 40
            // under UK.
            Locale.setDefault(Locale.US);
            key(activity, KeyEvent.KEYCODE_Z);
            key(activity, KeyEvent.KEYCODE_AT);
            Locale.setDefault(Locale.UK);
            key(activity, KeyEvent.KEYCODE_AT);
            Locale.setDefault(Locale.GERMANY);
            key(activity, KeyEvent.KEYCODE_Z);
            Locale.setDefault(Locale.CANADA_FRENCH);
            key(activity, KeyEvent.KEYCODE_PERIOD);
            assertEquals(Arrays.asList("key 44 down", "key 44 up", "key 3 down", "key 3 up", "key 40 down", "key 40 up",
                    "key 21 down", "key 21 up", "key 52 down", "key 52 up"), engine());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void menuTabIsDragged() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        View tab = activity.findViewById(R.id.menuAnchorButton);
        int[] at = new int[2];
        // Screen position of the tab before the drag, used as the origin of every step.
        tab.getLocationOnScreen(at);
        mark();
        // A finger's drag, mostly downwards, through the window: a sideways swipe from the edge is the drawer's.
        long now = SystemClock.uptimeMillis();
        // Each step is {action, dx, dy} from a point 4, 24 inside the tab, all at one timestamp.
        // The tab must end up moved by (5, 80), and no engine lines may appear, so the drag never
        // reaches the desktop.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 5, 80}, {MotionEvent.ACTION_UP, 5, 80}}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], at[0] + 4 + step[1], at[1] + 24 + step[2], 0));
        }
        int[] moved = new int[2];
        tab.getLocationOnScreen(moved);
        assertEquals(Arrays.asList(at[0] + 5, at[1] + 80), Arrays.asList(moved[0], moved[1]));
        assertEquals(Arrays.asList(), engine());
    }

    @Test
    public void softKeyboardSymbolIsSentAsUnicode() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        mark();
        key(activity, KeyEvent.KEYCODE_AT);
        // With no hardware keyboard configured, @ is sent as its code point instead of a key code.
        assertEquals(Arrays.asList("unicode U+0040 down", "unicode U+0040 up"), engine());
    }

    @Test
    public void carouselKeysAndStickyCtrl() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        menu(activity, 1);
        // The carousel's first child holds one view per key.
        ViewGroup keys = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.keyboardcarouselview)).getChildAt(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboardcarouselview).getVisibility());
        mark();
        carouselKey(keys, "F1").performClick();
        carouselKey(keys, "Ctrl").performClick();
        key(activity, KeyEvent.KEYCODE_V);
        // F1 gives a single press and release. The sticky Ctrl then wraps the next key: its code
        // goes down before V's and up after V's release.
        assertEquals(Arrays.asList("key 59 down", "key 59 up", "key 29 down", "key 47 down", "key 47 up", "key 29 up"), engine());

        // Scrolled to the row's end, F1 is brought back into view.
        KeyboardCarouselView carousel = activity.findViewById(R.id.keyboardcarouselview);
        // Scrolled by the row's full width, F1 lies left of the visible area.
        carousel.scrollTo(keys.getWidth(), 0);
        assertTrue(carousel.getScrollX() > carouselKey(keys, "F1").getLeft());
        // Brings F1 back so the scroll position equals its left edge.
        carousel.scrollToKey("F1", false);
        assertEquals(carouselKey(keys, "F1").getLeft(), carousel.getScrollX());
    }

    /**
     * Looks a key up by the text of its label view; an absent key throws AssertionError, so the
     * test fails there.
     */
    private static View carouselKey(ViewGroup keys, String label) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (label.equals(((TextView) keys.getChildAt(i).findViewById(R.id.key_textview)).getText().toString())) {
                return keys.getChildAt(i);
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void windowsKeyAndHealthPanelFromTheMenu() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        mark();
        menu(activity, 4);
        // The menu action sends exactly one press and release.
        assertEquals(Arrays.asList("key 347 down", "key 347 up"), engine());
        menu(activity, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connection_health_layout).getVisibility());
        // The panel shows Good and a round-trip time matching "2[0-9] ms", that is 20 to 29 ms.
        assertEquals("Good", ((TextView) activity.findViewById(R.id.connection_health_value)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.connection_rtt_value)).getText().toString().matches("2[0-9] ms"));
    }

    @Test
    public void settingsDialogRenegotiatesTheTopology() throws Exception {
        ActivityController<InSessionActivity> controller = InSessionHarness.start();
        // Opens the settings dialog before the activity is recreated.
        menu(controller.get(), 2);
        // The open dialog comes back with a recreated activity.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        InSessionActivity activity = controller.get();
        // Both spinners are set on the dialog that came back, not on one built afresh.
        AlertDialog dialog = PresessionHarness.shownDialog(activity);
        ((Spinner) dialog.findViewById(R.id.dialog_screen_resolution_spinner)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.dialog_scroll_direction_spinner)).setSelection(1);
        mark();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> lines = engine();
        // Pressing OK sends exactly one topology line and stores both choices: resolution index 2
        // and scroll direction 1.
        assertTrue(lines.toString(), lines.size() == 1 && lines.get(0).startsWith("topology "));
        assertEquals(1, Preferences.getScrollDirection(activity));
        assertEquals(2, Preferences.getScreenResolutionIndex(activity));
    }

    @Test
    public void disconnectFromTheMenuEndsTheSession() throws Exception {
        ActivityController<InSessionActivity> controller = InSessionHarness.start();
        menu(controller.get(), 5);
        mark();
        // Confirms the disconnect dialog that menu item 5 opened.
        PresessionHarness.shownDialog(controller.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Read after teardown, so exactly one disconnect must have been sent across confirmation
        // and destruction.
        assertEquals(Arrays.asList("disconnect"), engine());
    }

    @Test
    public void backAsksBeforeDisconnecting() throws Exception {
        ActivityController<InSessionActivity> controller = InSessionHarness.start();
        // Back shows a confirmation dialog and must leave the activity running.
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(PresessionHarness.shownDialog(controller.get()).isShowing());
        assertTrue(!controller.get().isFinishing());
    }

    @Test
    public void remoteDisconnectAndReconnectingShowTheirDialogs() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        // The engine reports what the desktop does.
        PcoipStatusListener.getInstance().onConnection(ConnectionState.RECONNECTING, DisconnectCause.NONE, null);
        ShadowLooper.idleMainLooper();
        AlertDialog reconnecting = PresessionHarness.shownDialog(activity);
        assertTrue(reconnecting.isShowing());
        mark();
        // Confirming the reconnecting dialog sends exactly one cancelReconnection.
        reconnecting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancelReconnection"), engine());

        // A second session, built from the cached intent, takes the next report.
        InSessionActivity second = InSessionHarness.start().get();
        PcoipStatusListener.getInstance().onConnection(ConnectionState.UNCONNECTED, DisconnectCause.HOST_BROKER_GENERIC, null);
        ShadowLooper.idleMainLooper();
        AlertDialog disconnected = PresessionHarness.shownDialog(second);
        assertTrue(disconnected.isShowing());
        // The message must be the one for the HOST_BROKER_GENERIC cause.
        assertEquals(second.getString(R.string.disconnect_alert_message_host_broker_generic),
                shadowOf(disconnected).getMessage().toString());
    }

    @Test
    public void clipboardCrossesBothWays() throws Exception {
        ActivityController<InSessionActivity> controller = InSessionHarness.start();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set while paused; on resume the app sends it as one "clipboard <text>" line.
        controller.pause();
        mark();
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "copied here"));
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("clipboard copied here"), engine());

        // Typed on the desktop, then Ctrl+C there.
        InSessionActivity activity = controller.get();
        // Types @ on the desktop, then presses the sticky Ctrl and C from the carousel; the
        // desktop's copy must reach the device clipboard.
        key(activity, KeyEvent.KEYCODE_AT);
        menu(activity, 1);
        ViewGroup keys = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.keyboardcarouselview)).getChildAt(0);
        carouselKey(keys, "Ctrl").performClick();
        key(activity, KeyEvent.KEYCODE_C);
        PresessionHarness.waitFor("the desktop's copy", () -> clipboard.getPrimaryClip() != null
                && "@".equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));

        // Two copies that the engine hands on over one thread of its own.
        WorkspacesApplication application = (WorkspacesApplication) RuntimeEnvironment.getApplication();
        // Two deliveries made on a thread other than the main one, in order.
        Thread engineThread = new Thread(() -> {
            application.onClipboardReceivedData(new ClipboardDataPlainText("first"));
            application.onClipboardReceivedData(new ClipboardDataPlainText("second"));
        });
        engineThread.start();
        engineThread.join();
        // Read right after join, with no looper idle, and it must hold the later text.
        assertEquals("second", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }
}
