/*
 * Declares a call that starts a thumbnail download for a model through a given ImageDownloader.
 */
package interfaces;

import models.MSAObj;

import networking.ImageDownloader;

public interface IDownloadThumb {
	void executeThumbnailDownload(MSAObj dataModel, ImageDownloader imageDownloader);
	
}
