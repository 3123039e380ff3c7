/*
 * Stands in for the carousel library's page offset (not served here), with the one value the app
 * uses: CENTER snaps each page to the middle of the CarouselView.
 */
package carousel;

public enum CarouselOffset {
    CENTER
}
