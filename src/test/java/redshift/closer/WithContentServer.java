package redshift.closer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import host.ContentServer;

/** What the app's tests share: the content server stand-in, started once per test class. */
public abstract class WithContentServer {

    protected static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
