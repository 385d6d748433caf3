// Stand-in for JPush's JPushInterface, the push service's client. No push server is reached:
// init registers this install under an id made once and kept in SharedPreferences, and the
// constants are the action and extra names of the broadcasts with which the push service hands
// a pushed message to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
  public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
  public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
  public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

  private static final String PREFS = "jpush_stand_in";
  private static final String KEY_ID = "registration_id";

  /** Registers this install with the push service. */
  public static void init(Context context) {
    getRegistrationID(context);
  }

  /** This install's registration id: made on first use, the same ever after. */
  public static synchronized String getRegistrationID(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String id = prefs.getString(KEY_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
      prefs.edit().putString(KEY_ID, id).commit();
    }
    return id;
  }
}
