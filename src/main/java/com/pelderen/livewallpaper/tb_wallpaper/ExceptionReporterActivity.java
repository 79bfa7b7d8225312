/*
 * Turns the Throwable from the launching intent into stack-trace text and shows it. The send
 * button hands that same text, with a subject built from the app name and exception title, to an
 * app the user picks in the system chooser.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows the stack trace of an uncaught exception (the "exception" extra) and offers to send it.
 */
public class ExceptionReporterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_reporter);

        StringWriter trace = new StringWriter();
        Throwable exception = (Throwable) getIntent().getSerializableExtra("exception");
        // Without the extra the writer stays empty, so an empty trace is both shown and sent.
        if (exception != null) {
            exception.printStackTrace(new PrintWriter(trace));
        }
        // Final so the click listener can capture it; the text is fixed once, at creation.
        final String text = trace.toString();
        ((TextView) findViewById(R.id.stack_trace)).setText(text);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.exception_title));
                send.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser asks for the sending app each time instead of using a default.
                startActivity(Intent.createChooser(send, getString(R.string.send)));
            }
        });
    }
}
