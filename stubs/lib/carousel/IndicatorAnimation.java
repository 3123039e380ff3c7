/*
 * Stands in for the carousel library's indicator animation (not served here), with the one value
 * the app uses: THIN_WORM, a thin bar that stretches from the current page's dot to the next one
 * while the pages scroll.
 */
package carousel;

public enum IndicatorAnimation {
    THIN_WORM
}
