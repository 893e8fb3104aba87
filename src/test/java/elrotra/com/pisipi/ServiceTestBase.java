package elrotra.com.pisipi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import soapservice.ServiceStandIn;

/**
 * Runs the app under Robolectric against the service stand-in, started in-process on a free port
 * and set as the service's address in MyPrefs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    protected ServiceStandIn service;

    @Before
    public void startService() throws IOException {
        service = newService();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("serviceUrl", service.url() + "?wsdl").putString("backofficeUrl", service.url() + "?wsdl").commit();
        SoapEncodingSingleton.sharedInstance = null;
    }

    protected ServiceStandIn newService() throws IOException {
        return new ServiceStandIn(0, new File("stubs/service/data"), new File("target/outbox"));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds, as the service's answers come in. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
