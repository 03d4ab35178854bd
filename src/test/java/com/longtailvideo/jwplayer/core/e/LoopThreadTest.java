/*
 * Tests d through anonymous subclasses that override a(). The first test makes a() only count its
 * calls. It requires at least three calls after b, then requires that no call is in progress once
 * c returns and that none follow within 300 ms. The second test makes a() throw, then requires c
 * to return within 2 s.
 */
package com.longtailvideo.jwplayer.core.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class LoopThreadTest {

    @Test
    public void loopRunsUntilStoppedAndStopWaitsForIt() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // This counter rises on entry to a() and falls on exit, so a nonzero value after c means a
        // call was still running.
        final AtomicInteger running = new AtomicInteger();
        d loop = new d() {
            @Override
            public void a() {
                running.incrementAndGet();
                calls.incrementAndGet();
                running.decrementAndGet();
            }
        };
        // b is called twice in a row, and the checks below still require that a single c leaves no
        // further calls.
        loop.b();
        loop.b();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for at least three calls, with a deadline of 5 s.
        while (calls.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(calls.get() >= 3);
        loop.c();
        int stopped = calls.get();
        assertEquals(0, running.get());
        // If the count is unchanged after 300 ms, no call to a() happened after c returned.
        Thread.sleep(300);
        assertEquals(stopped, calls.get());
    }

    @Test
    public void stopAfterTheLoopFailedReturns() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final d loop = new d() {
            @Override
            public void a() {
                calls.incrementAndGet();
                throw new IllegalStateException("broken step");
            }
        };
        loop.b();
        while (calls.get() == 0) {
            Thread.sleep(20);
        }
        // The extra 200 ms lets the exception thrown by a() take effect before c is called.
        Thread.sleep(200);
        // c runs on a daemon thread, so if it hangs the test fails the isAlive check after the 2 s
        // join instead of blocking the test run.
        Thread stopper = new Thread(new Runnable() {
            @Override
            public void run() {
                loop.c();
            }
        });
        stopper.setDaemon(true);
        stopper.start();
        stopper.join(2000);
        assertFalse(stopper.isAlive());
    }
}
