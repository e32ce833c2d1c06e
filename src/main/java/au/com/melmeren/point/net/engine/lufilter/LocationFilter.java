/*
 * Decides whether a fix is kept; the bounce filter also sets the fix's status and metrics while
 * deciding.
 */
package au.com.melmeren.point.net.engine.lufilter;

public interface LocationFilter {
   boolean accept(FilteredLocation location);
}
