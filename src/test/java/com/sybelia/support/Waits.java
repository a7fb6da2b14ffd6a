/*
 * Polls a condition for tests. Each round runs the tasks queued on Robolectric's paused main
 * looper, so callbacks posted from network threads get delivered, and then checks the condition.
 * The test fails once the wall-clock deadline passes.
 */
package com.sybelia.support;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper (paused mode) until a condition holds, so network callbacks land. */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, 10000);
    }

    public static void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without checking the condition again, and the flag is
                // restored for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
