package com.longtailvideo.jwplayer.core.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class LoopThreadTest {

    @Test
    public void loopRunsUntilStoppedAndStopWaitsForIt() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final AtomicInteger running = new AtomicInteger();
        d loop = new d() {
            @Override
            public void a() {
                running.incrementAndGet();
                calls.incrementAndGet();
                running.decrementAndGet();
            }
        };
        loop.b();
        loop.b();
        long end = System.currentTimeMillis() + 5000;
        while (calls.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(calls.get() >= 3);
        loop.c();
        int stopped = calls.get();
        assertEquals(0, running.get());
        Thread.sleep(300);
        assertEquals(stopped, calls.get());
    }
}
