/*
 * Declares one trigger that takes no arguments and returns nothing.
 */
package interfaces;

/**
 * This downloader downloads images of currently visible view / images
 *
 */
public interface IVisibleViewsDownloader {
	void LoadVisibleThumbnails() ;
}
