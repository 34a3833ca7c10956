package unnamed;

/**
 * Told when a page video enters or leaves fullscreen.
 */
public interface FullscreenListener {

    void toggledFullscreen(boolean fullscreen);
}
