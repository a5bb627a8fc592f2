/*
 * Runs the pre-session flow once per test process to capture the intent that starts
 * InSessionActivity, then builds a new activity from a copy of it for each call to start. The
 * engine's commands are read from the file named by PCOIP_ENGINE_LOG. mark records the file's
 * current size, so engine returns only the lines written since.
 */
package com.amazon.workspaces.activities;

import static com.amazon.workspaces.activities.PresessionHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts InSessionActivity as the sign-in starts it, and reads what reached the engine stand-in. */
class InSessionHarness {
    /**
     * Read when the class loads; the variable must be set, since Paths.get throws on null.
     */
    private static final Path ENGINE_LOG = Paths.get(System.getenv("PCOIP_ENGINE_LOG"));
    /**
     * Static, so the sign-in happens once per process and later tests reuse its result.
     */
    private static Intent sLaunch;
    /**
     * Byte offset into the engine log where engine() starts reading.
     */
    private static long sMark;

    /** The intent the pre-session flow starts the session with; signed in once per test run. */
    static ActivityController<InSessionActivity> start() throws Exception {
        PresessionHarness.setUp();
        if (sLaunch == null) {
            PresessionActivity presession = PresessionHarness.register("SLtest+MYORG1");
            PresessionHarness.signIn(presession, "alice", "alice-pw");
            PresessionHarness.answerReconnect(false);
            Intent[] started = new Intent[1];
            // getNextStartedActivity removes each intent it returns; started[0] keeps the last one
            // so the loop ends once that one targets InSessionActivity. Intents for other
            // activities are dropped along the way.
            waitFor("the session", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && started[0].getComponent().getClassName().equals(InSessionActivity.class.getName()));
            sLaunch = started[0];
        }
        // Marked before the activity is built, so lines from its own connect are included;
        // connectsAndShowsTheDesktop relies on "connect ..." being the first.
        mark();
        // Built from a copy, so a change one activity makes to its intent can't reach the cached
        // one.
        ActivityController<InSessionActivity> controller = Robolectric.buildActivity(InSessionActivity.class, new Intent(sLaunch)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Forgets the engine's earlier lines. */
    static void mark() throws IOException {
        // An absent file counts as size 0.
        sMark = Files.exists(ENGINE_LOG) ? Files.size(ENGINE_LOG) : 0;
    }

    /** The engine's lines since the last mark. */
    static List<String> engine() throws IOException {
        // Idled first so input the app has posted reaches the engine before the file is read.
        ShadowLooper.idleMainLooper();
        if (!Files.exists(ENGINE_LOG)) {
            return new ArrayList<>();
        }
        byte[] all = Files.readAllBytes(ENGINE_LOG);
        // Decodes only the bytes after the mark: a 120-byte file marked at 100 yields its last 20
        // bytes.
        String text = new String(all, (int) sMark, all.length - (int) sMark, StandardCharsets.UTF_8);
        // split drops trailing empty strings, so a final newline adds no empty entry; empty text
        // gives an empty list rather than [""].
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }
}
