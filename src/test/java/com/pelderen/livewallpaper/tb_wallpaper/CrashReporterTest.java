/*
 * Checks that the app's default uncaught-exception handler does two things with a crash: it passes
 * the crash on to the handler it wraps, and it starts ExceptionReporterActivity. That screen shows
 * the stack trace, and its send button starts an intent whose EXTRA_INTENT is an ACTION_SEND
 * carrying the same text. The wrapped handler is replaced by reflection before the crash is
 * raised, so the crash ends in a recording lambda.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest extends AppTestBase {

    @Test
    public void uncaughtExceptionOpensTheReporterAndStillReachesThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // The lookup depends on the installed handler's class declaring a field named exactly
        // mPreviousHandler; if it is renamed, getDeclaredField throws NoSuchFieldException.
        Field previous = installed.getClass().getDeclaredField("mPreviousHandler");
        previous.setAccessible(true);
        // A one-element array lets the lambda store the throwable, since a lambda may only capture
        // effectively final locals.
        final Throwable[] seen = new Throwable[1];
        previous.set(installed, (Thread.UncaughtExceptionHandler) (thread, ex) -> seen[0] = ex);

        IllegalStateException crash = new IllegalStateException("boom");
        // The handler is called directly on the current thread instead of by throwing, so the test
        // keeps running; assertSame then requires the very same instance to be forwarded, not a
        // wrapped copy.
        installed.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, seen[0]);

        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionReporterActivity.class.getName(), report.getComponent().getClassName());
        ExceptionReporterActivity activity = Robolectric.buildActivity(ExceptionReporterActivity.class, report).setup().get();
        String trace = ((TextView) activity.findViewById(R.id.stack_trace)).getText().toString();
        // The shown text must begin with the exception's class name, a colon and its message; the
        // whole trace is the failure message.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));

        activity.findViewById(R.id.send).performClick();
        // The send action is read from the EXTRA_INTENT of the started intent, and its EXTRA_TEXT
        // must equal the shown trace character for character.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(trace, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
