/*
 * Three independent setters: each call stores one URL, and no order among them is required.
 */
package au.com.melmeren.point.net.engine;

/**
 * Stores the service URLs that a global config names. Each one receives the URL.
 */
public interface ServiceUrlStore {

  void setPointUrl(String pointUrl);

  void setNotificationUrl(String notificationUrl);

  void setRemoteConfigUrl(String remoteConfigUrl);
}
