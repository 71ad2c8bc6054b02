package com.velberia.kdfs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Reads the Lua calls that the engine stand-in writes to the log under the tag "Lua". */
final class Lua {
    /** Runs what is posted to the GL (here the main) thread, then lists the calls made so far. */
    static List<String> calls() {
        // Idling first lets queued GL-thread tasks log their calls before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits up to ten seconds for a call of the given Lua function made from a worker thread. */
    static String awaitCall(String function) throws InterruptedException {
        // 200 tries of 50 ms make the ten seconds. Each try idles the main looper again.
        for (int i = 0; i < 200; i++) {
            for (String call : calls()) {
                if (call.startsWith(function + "(")) {
                    return call;
                }
            }
            Thread.sleep(50);
        }
        // Lists every call seen, to show what arrived instead.
        throw new AssertionError("Lua's " + function + " was not called; calls: " + calls());
    }
}
