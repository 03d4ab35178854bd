package com.longtailvideo.jwplayer.core.e;

/**
 * Calls a() repeatedly on its own thread, sleeping between calls,
 * until the thread is stopped with c().
 */
public abstract class d implements Runnable
{
    private Thread a;
    private final int b;

    public d()
    {
        // Pause between calls in milliseconds, since Thread.sleep takes milliseconds: 100 means
        // roughly ten calls a second plus the time a() itself takes.
        b = 100;
    }

    public final void b()
    {
        // A second call while a thread is already running does nothing.
        if (a == null)
        {
            a = new Thread(this);
            a.start();
        }
    }

    public final synchronized void c()
    {
        if (a != null)
        {
            a.interrupt();
            // Clearing a ends the loop condition, and the interrupt cuts the current sleep short.
            a = null;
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
            while (a != null)
            {
                a();
                try
                {
                    Thread.sleep(b);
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
                // A thread that ended on its own clears a, so that a later c() does not wait for it.
                if (a == Thread.currentThread())
                {
                    a = null;
                }
                notifyAll();
            }
        }
    }

    public abstract void a();
}
