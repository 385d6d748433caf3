// Stand-in for Baidu's ReverseGeoCodeResult: the city and district a point lies in.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

  public static class AddressComponent {
    public String city;
    public String district;
  }

  private final AddressComponent addressDetail;

  ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail) {
    this.error = error;
    this.addressDetail = addressDetail;
  }

  public AddressComponent getAddressDetail() {
    return addressDetail;
  }
}
