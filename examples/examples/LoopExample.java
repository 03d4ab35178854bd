package examples;

import com.longtailvideo.jwplayer.core.e.d;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** Loop thread example: a() counts, b() starts the loop, c() stops it after about one second. */
public class LoopExample {

    @Test
    public void run() throws Exception {
        final AtomicInteger count = new AtomicInteger();
        d loop = new d() {
            @Override
            public void a() {
                count.incrementAndGet();
            }
        };
        loop.b();
        Thread.sleep(1000);
        loop.c();
        System.out.println("a() ran " + count.get() + " times in about one second; after c(): " + count.get());
        Thread.sleep(300);
        System.out.println("300 ms after c(): " + count.get());
    }
}
