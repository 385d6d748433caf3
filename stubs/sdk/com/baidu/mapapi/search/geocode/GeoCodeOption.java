// Stand-in for Baidu's GeoCodeOption: what to geocode, a city text and a detail address.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
  String city;
  String address;

  public GeoCodeOption city(String city) {
    this.city = city;
    return this;
  }

  public GeoCodeOption address(String address) {
    this.address = address;
    return this;
  }
}
