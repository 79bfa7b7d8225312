/*
 * Stand-in for the TmeLib analytics (Amazon Kinesis) setup (not served by any registry):
 * nothing is recorded or sent.
 */
package com.timmystudios.tmelib.internal.kinesis;

import android.content.Context;
import android.util.Log;

import com.amazonaws.regions.Regions;

public class KinesisFactory {

    public static void setup(Context context, String cognitoId, Regions region) {
        Log.d("KinesisFactory", "Kinesis analytics disabled; nothing is recorded.");
    }
}
