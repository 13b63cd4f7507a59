package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush SDK's base activity, which can't be had here: a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
