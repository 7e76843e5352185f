package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

/** Starts the stub servers for a test, with the network in the given state, and stops them after. */
public class StubServersRule extends ExternalResource {
    private final String network;
    public StubServers stubs;

    public StubServersRule(String network) {
        this.network = network;
    }

    @Override
    protected void before() throws Throwable {
        stubs = StubServers.start(network);
    }

    @Override
    protected void after() {
        stubs.stop();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
