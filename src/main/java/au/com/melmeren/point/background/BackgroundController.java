package au.com.melmeren.point.background;

import kotlin.coroutines.Continuation;

public interface BackgroundController {
  void start();

  void stop();

  /**
   * This is a Kotlin suspend function as seen from Java. The Object result is the value or the
   * suspension marker.
   */
  Object handleEvent(String destinationId, Continuation continuation);

  void startMode(BackgroundMode mode);
}
