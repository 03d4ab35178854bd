package com.longtailvideo.jwplayer.core.e;

/**
 * Calls a() repeatedly on its own thread, sleeping between calls,
 * until the thread is stopped with c().
 */
public abstract class d implements Runnable
{
    private Thread thread;
    private final int pauseMillis;

    public d()
    {
        // Pause between calls in milliseconds, since Thread.sleep takes milliseconds: 100 means
        // roughly ten calls a second plus the time a() itself takes.
        pauseMillis = 100;
    }

    public final void b()
    {
        // A second call while a thread is already running does nothing.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final synchronized void c()
    {
        if (thread != null)
        {
            thread.interrupt();
            // Clearing thread ends the loop condition, and the interrupt cuts the current sleep short.
            thread = null;
            // wait for run() to signal that the loop has ended
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            while (thread != null)
            {
                a();
                try
                {
                    Thread.sleep(pauseMillis);
                }
                catch (InterruptedException ie)
                {
                    break;
                }
            }
        }
        finally
        {
            // This runs in finally so that c() is released even when a() throws.
            synchronized(this)
            {
                // A loop that ended on its own clears thread, so that a later c() does not wait for it.
                if (thread == Thread.currentThread())
                {
                    thread = null;
                }
                notifyAll();
            }
        }
    }

    public abstract void a();
}
