/*
 * Checks the ExecExtension retry helpers by counting calls in an AtomicInteger and asserting the
 * count and result after each run.
 */
package com.pridador.bdk.utils;

import com.pridador.bdk.utils.extensions.ExecExtension;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExecExtensionTest {

    @Test
    public void retriesUntilTrueOrUntilCountOrTimeRunsOut() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The condition first holds on call 3 of the 5 allowed, so the call count stops at 3 and
        // the result is true.
        assertTrue(ExecExtension.retryUntilTrueTWithRetryCount(() -> calls.incrementAndGet() == 3, 5, 1));
        assertEquals(3, calls.get());

        calls.set(0);
        // The condition never holds, so exactly 4 calls, the second argument, happen before false
        // is returned.
        assertFalse(ExecExtension.retryUntilTrueTWithRetryCount(() -> calls.incrementAndGet() > 10, 4, 1));
        assertEquals(4, calls.get());

        calls.set(0);
        assertTrue(ExecExtension.retryUntilTrueWithTimeout(() -> calls.incrementAndGet() == 2, 5000, 10));
        long start = System.currentTimeMillis();
        // With a 100 ms limit and a condition that never holds, the call returns false no earlier
        // than 100 ms after the start.
        assertFalse(ExecExtension.retryUntilTrueWithTimeout(() -> false, 100, 20));
        assertTrue(System.currentTimeMillis() - start >= 100);
    }

    @Test
    public void retryUntilSuccessRethrowsTheLastException() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Call 1 throws and call 2 succeeds, so the helper returns normally after 2 calls.
        ExecExtension.retryUntilSuccessWithRetryCount(() -> {
            if (calls.incrementAndGet() < 2) throw new IllegalStateException("not yet");
        }, 3);
        assertEquals(2, calls.get());

        calls.set(0);
        try {
            // Both attempts fail. "attempt 2" shows that the last exception is rethrown, not the
            // first.
            ExecExtension.retryUntilSuccessWithRetryCount(() -> {
                throw new IllegalStateException("attempt " + calls.incrementAndGet());
            }, 2);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("attempt 2", e.getMessage());
        }

        calls.set(0);
        // On call 1 assertEquals throws AssertionError, an Error rather than an Exception, and the
        // helper still retries until call 2 passes.
        ExecExtension.retryUntilSuccessWithTimeout(() -> assertEquals(2, calls.incrementAndGet()), 5000);
        assertEquals(2, calls.get());

        try {
            // An action that always fails within a 10 ms limit surfaces its own exception, not a
            // wrapper.
            ExecExtension.retryUntilSuccessWithTimeout(() -> {
                throw new IllegalArgumentException("always");
            }, 10);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("always", e.getMessage());
        }
    }
}
