package au.com.melmeren.point.net.engine;

/**
 * Callbacks for zone transitions. Each one receives the zone's name.
 */
public interface ZoneEventListener {

  void onZoneEnter(String zoneName);

  void onZoneExit(String zoneName);

  void onZoneChange(String zoneName);
}
