package elrotra.com.pisipi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import soapservice.ServiceStandIn;

/**
 * Runs the app under Robolectric against the service stand-in, started in-process on a free port
 * and set as the service's address in MyPrefs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    protected ServiceStandIn service;
    /** Answers that stand in for the service's own, by method; a null one is a server error. */
    protected final Map<String, String> answers = new HashMap<>();

    @Before
    public void startService() throws IOException {
        service = newService();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("serviceUrl", service.url() + "?wsdl").putString("backofficeUrl", service.url() + "?wsdl").commit();
        SoapEncodingSingleton.sharedInstance = null;
    }

    protected ServiceStandIn newService() throws IOException {
        return new ServiceStandIn(0, new File("stubs/service/data"), new File("target/outbox")) {
            @Override
            public String answer(String method, Map<String, String> p) throws Exception {
                if (!answers.containsKey(method)) {
                    return super.answer(method, p);
                }
                if (answers.get(method) == null) {
                    throw new IOException(method + " failed");
                }
                return answers.get(method);
            }
        };
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The text that the views under root show, one line a view, as a person reads the screen. */
    protected static String screenText(View root) {
        StringBuilder text = new StringBuilder();
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            text.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) root).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The title and message of the dialog shown last. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null ? "" : title.getText() + ": ") + (message == null ? "" : message.getText());
    }

    protected static String latestDialogTextOrEmpty() {
        return ShadowDialog.getLatestDialog() == null ? "" : latestDialogText();
    }

    /** Taps a button of the dialog shown last; the dialog hands the tap on through the looper. */
    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list that a dialog shows, so that its rows can be tapped. */
    protected static View listRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Keeps the service calls made from now on from running until the latch is counted down. */
    protected static CountDownLatch holdServiceCalls() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return hold;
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
