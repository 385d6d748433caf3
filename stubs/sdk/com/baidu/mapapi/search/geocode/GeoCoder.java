// Stand-in for Baidu's GeoCoder: a small working geocoder over a gazetteer of districts, the
// class path resource /gazetteer.txt (copied from stubs/gazetteer.txt), one district a line:
// city|district|latitude|longitude. Like the real service it answers on the main thread, after
// the call has returned.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
  /** Largest shift, in degrees, that a detail address gives a point within its district. */
  private static final double MAX_SHIFT = 0.005;
  /** The province or city that an address starts with, as 广州市 in 广州市天河区体育西路1号. */
  private static final Pattern LEADING_DIVISION = Pattern.compile("^[\\u4e00-\\u9fa5]{1,6}?[省市]");

  private static List<Place> places;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private OnGetGeoCoderResultListener listener;

  public static GeoCoder newInstance() {
    return new GeoCoder();
  }

  public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
    this.listener = listener;
  }

  /**
   * Finds the district that the detail address names, else the one the city text names, and
   * answers a point in it, shifted a little by the detail address; an unknown place (one the
   * gazetteer lacks, or an address that starts with a province or city it lacks) answers
   * RESULT_NOT_FOUND. Returns false when there is no listener to answer.
   */
  public boolean geocode(GeoCodeOption option) {
    final OnGetGeoCoderResultListener target = listener;
    if (target == null || option == null) {
      return false;
    }
    Place place = named(option.address, option.city);
    if (place == null && knownDivision(option.address)) {
      place = named(option.city, option.address);
    }
    final GeoCodeResult result;
    if (place == null) {
      result = new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null);
    } else {
      // Well inside the district: under a third of the way to the nearest other district.
      double shift = Math.min(MAX_SHIFT, 0.3 * nearestOther(place));
      int h = option.address == null ? 0 : option.address.hashCode();
      double u = (h & 0xffff) / 65535.0 - 0.5;
      double v = ((h >>> 16) & 0xffff) / 65535.0 - 0.5;
      double lat = place.lat + shift * u;
      double lng = place.lng + shift * v / Math.cos(Math.toRadians(place.lat));
      result = new GeoCodeResult(ERRORNO.NO_ERROR, new LatLng(lat, lng));
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        target.onGetGeoCodeResult(result);
      }
    });
    return true;
  }

  /** Answers the city and district of the gazetteer entry nearest to the point. */
  public boolean reverseGeoCode(ReverseGeoCodeOption option) {
    final OnGetGeoCoderResultListener target = listener;
    if (target == null || option == null) {
      return false;
    }
    Place nearest = null;
    if (option.location != null) {
      double best = Double.MAX_VALUE;
      for (Place p : places()) {
        double d = distance(p, option.location.latitude, option.location.longitude);
        if (d < best) {
          best = d;
          nearest = p;
        }
      }
    }
    final ReverseGeoCodeResult result;
    if (nearest == null) {
      result = new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null);
    } else {
      ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
      component.city = nearest.city;
      component.district = nearest.district;
      result = new ReverseGeoCodeResult(ERRORNO.NO_ERROR, component);
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        target.onGetReverseGeoCodeResult(result);
      }
    });
    return true;
  }

  /**
   * The district that text names; of several, one whose city is named in text or in other,
   * then the longest name.
   */
  private static Place named(String text, String other) {
    if (text == null) {
      return null;
    }
    Place best = null;
    int bestScore = 0;
    for (Place p : places()) {
      if (!text.contains(p.district)) {
        continue;
      }
      boolean cityNamed = text.contains(p.city) || (other != null && other.contains(p.city));
      int score = (cityNamed ? 1000 : 0) + p.district.length();
      if (score > bestScore) {
        bestScore = score;
        best = p;
      }
    }
    return best;
  }

  /** False when the address starts with a province or city that no gazetteer entry lies in. */
  private static boolean knownDivision(String address) {
    Matcher m = LEADING_DIVISION.matcher(address == null ? "" : address);
    if (!m.find()) {
      return true;
    }
    for (Place p : places()) {
      if (p.city.equals(m.group())) {
        return true;
      }
    }
    return false;
  }

  private static double nearestOther(Place place) {
    double nearest = Double.MAX_VALUE;
    for (Place p : places()) {
      if (p != place) {
        nearest = Math.min(nearest, distance(place, p.lat, p.lng));
      }
    }
    return nearest;
  }

  /** Distance in degrees of latitude, near enough on the scale of a city. */
  private static double distance(Place p, double lat, double lng) {
    double dLng = (lng - p.lng) * Math.cos(Math.toRadians(p.lat));
    return Math.hypot(lat - p.lat, dLng);
  }

  private static synchronized List<Place> places() {
    if (places == null) {
      List<Place> list = new ArrayList<>();
      InputStream in = GeoCoder.class.getResourceAsStream("/gazetteer.txt");
      if (in != null) {
        try (BufferedReader reader =
            new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
          String line;
          while ((line = reader.readLine()) != null) {
            String[] f = line.trim().split("\\|");
            if (f.length == 4) {
              list.add(new Place(f[0].trim(), f[1].trim(),
                  Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim())));
            }
          }
        } catch (IOException e) {
          throw new IllegalStateException("cannot read /gazetteer.txt", e);
        }
      }
      places = list;
    }
    return places;
  }

  private static class Place {
    final String city;
    final String district;
    final double lat;
    final double lng;

    Place(String city, String district, double lat, double lng) {
      this.city = city;
      this.district = district;
      this.lat = lat;
      this.lng = lng;
    }
  }
}
