package com.qualcomm.ltebc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.LicenseServerStandIn;

/**
 * The host's part of a start under Robolectric: registers the licence server stand-in's binder
 * for its intent, records the init states, and waits while running the main looper.
 */
public class StartHarness {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<LTEBCInitInterface.LTEBC_STATE_ENUM> states = new CopyOnWriteArrayList<>();

    /** Set when the app called System.exit, which the harness traps. */
    public static volatile Throwable exitCall = null;

    public StartHarness() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                Throwable call = new Throwable("System.exit(" + status + ")");
                for (StackTraceElement frame : call.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.qualcomm.ltebc.")
                            && !frame.getClassName().startsWith(StartHarness.class.getName())) {
                        exitCall = call;
                        throw new SecurityException("System.exit trapped");
                    }
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LicenseServerStandIn.ACTION).setPackage(LicenseServerStandIn.PACKAGE),
                new ComponentName(LicenseServerStandIn.PACKAGE, LicenseServerStandIn.ACTION),
                new LicenseServerStandIn());
        LTEBCInitManager.getLTEBCInitInterface().addInitManagerCallBack(states::add);
    }

    /** The stored result of an earlier licence check, as the app keeps it. */
    public void storeLicenseValidity(boolean valid) {
        app.getSharedPreferences("com.cysara.ltebc.preference", Context.MODE_PRIVATE)
                .edit().putBoolean("LicenseValidity", valid).commit();
    }

    public boolean storedLicenseValidity() {
        return app.getSharedPreferences("com.cysara.ltebc.preference", Context.MODE_PRIVATE)
                .getBoolean("LicenseValidity", true);
    }

    /** Waits until the app calls System.exit, which is trapped, and returns the call's stack. */
    public static String waitForExit() {
        waitFor(() -> exitCall != null, "System.exit");
        java.io.StringWriter stack = new java.io.StringWriter();
        exitCall.printStackTrace(new java.io.PrintWriter(stack));
        return stack.toString();
    }

    public void waitForState(LTEBCInitInterface.LTEBC_STATE_ENUM state) {
        waitFor(() -> states.contains(state), "state " + state + ", got " + states);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
