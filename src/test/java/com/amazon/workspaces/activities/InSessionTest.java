package com.amazon.workspaces.activities;

import static com.amazon.workspaces.activities.InSessionHarness.engine;
import static com.amazon.workspaces.activities.InSessionHarness.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amazon.workspaces.R;
import com.amazon.workspaces.views.InSessionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InSessionTest {

    @Test
    public void connectsAndShowsTheDesktop() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        List<String> lines = engine();
        assertEquals("connect 127.0.0.1:4172", lines.get(0));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("topology [1-9][0-9]*x[1-9][0-9]*")));
        InSessionView view = activity.findViewById(R.id.inSessionView);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Away from the pointer, which is drawn at the centre.
        assertEquals(0xFF2E8B2E, shown.getPixel(5, 5));
    }

    @Test
    public void remoteCursorShapeBecomesThePointer() throws Exception {
        InSessionActivity activity = InSessionHarness.start().get();
        InSessionView view = activity.findViewById(R.id.inSessionView);
        // The engine's 16 x 16 arrow, not the app's default 16 x 24 pointer.
        assertEquals(16, view.mCurrentCursor.getWidth());
        assertEquals(16, view.mCurrentCursor.getHeight());
    }
}
