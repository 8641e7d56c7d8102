/* Plain stand-in for JPush's InstrumentedActivity (a push service, not rebuilt). */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
