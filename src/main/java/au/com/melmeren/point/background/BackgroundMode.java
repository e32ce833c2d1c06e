/*
 * Lists three background modes as plain constants with no fields or methods.
 */
package au.com.melmeren.point.background;

public enum BackgroundMode {
    START,
    RDI,
    PAGING
}
