package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the main screen of the app's host, DCloud's uni-app runtime, which no registry
 * serves. The sign-in and WeChat Pay screens open it with their extras; it does nothing of the
 * host's own.
 */
public class PandoraEntryActivity extends Activity {
}
