package com.ixtaza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixtaza.android.helper.TranslationAsyncTask;
import com.sun.net.httpserver.HttpsServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;

import standin.TranslateStandIn;

/**
 * Shared by the tests and the start command: the translation stand-in and waiting for the work the
 * app hands to background threads (translations, pictures, async transactions).
 */
public final class TestSupport {

    private static HttpsServer sServer;

    /**
     * Starts the translation stand-in once and points the app's translation URL setting at it.
     */
    public static void useTranslationStandIn() throws Exception {
        if (sServer == null) {
            sServer = TranslateStandIn.start(0);
        }
        System.setProperty(TranslationAsyncTask.TRANSLATION_URL_PROPERTY, "https://localhost:"
                + sServer.getAddress().getPort() + TranslateStandIn.PATH + "?key=");
    }

    /**
     * Runs the main looper until the condition holds, while background threads post their results.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Answers the permission dialog the activity started (skipping what it started before), as the
     * host does, and returns the permissions it asked for.
     */
    public static String[] answerPermissionDialog(Activity activity, int result) {
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        String[] names = dialog.getStringArrayExtra(extra + "NAMES");
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", new int[] {result}));
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /** How many handles on this thread's default Realm are open (the database stand-in counts them). */
    public static int realmOpenCount() {
        Realm realm = Realm.getDefaultInstance();
        int count = ReflectionHelpers.getField(realm, "mOpenCount");
        realm.close();
        return count - 1;
    }

    /** How many scroll listeners this view tree observer holds. */
    public static int scrollListeners(ViewTreeObserver observer) {
        Object listeners = ReflectionHelpers.getField(observer, "mOnScrollChangedListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    /** The text of the text view with this id inside parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Selects a tab of the main screen's bottom bar and lets its fragment settle. */
    public static void showTab(Activity activity, int position) {
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
