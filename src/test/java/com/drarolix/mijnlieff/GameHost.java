package com.drarolix.mijnlieff;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StandInStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Android's part, shared by the tests and the example: the store installed for the billing bind
 * intent, the log lines the stand-ins wrote, and waiting on the main thread.
 */
public class GameHost {

    /** Installs the stand-in store with "levels" and "hints", as Android would resolve and bind it. */
    public static StandInStore installStore() throws JSONException {
        Context app = RuntimeEnvironment.getApplication();
        StandInStore store = new StandInStore(app);
        store.addProduct("levels", "Extra Levels (Game)", "Twenty more boards", "0,99");
        store.addProduct("hints", "Hints (Game)", "A hint a move", "1,99");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name), store);
        return store;
    }

    /** The last message the game received for a method through UnitySendMessage, once it came. */
    public static String unityMessage(String method) throws InterruptedException {
        String prefix = "UnitySendMessage " + method.replace("#", ".") + " ";
        await(() -> last(logs("Unity"), prefix) != null);
        return last(logs("Unity"), prefix).substring(prefix.length());
    }

    static String last(List<String> messages, String prefix) {
        String found = null;
        for (String message : messages) if (message.startsWith(prefix)) found = message;
        return found;
    }

    /** The messages logged under a tag, in order. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** The player's calls among the given names, in the order made. */
    public static List<String> unity(String... names) {
        List<String> wanted = Arrays.asList(names);
        List<String> calls = new ArrayList<String>();
        for (String message : logs("Unity")) if (wanted.contains(message)) calls.add(message);
        return calls;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
