// Stand-in for Baidu's map SDK initialiser. The stand-in geocoder needs no key, native library or
// network, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
  public static void initialize(Context context) {
  }
}
