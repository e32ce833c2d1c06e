package com.rnmaps.maps;

/**
 * Stand-in for react-native-maps' MapView (com.rnmaps.maps.MapView), which no reachable registry
 * serves. ApiCompat.applyToMapView only hands a MapView to a function, so the stand-in is the
 * type alone; it draws no map.
 */
public class MapView {
}
