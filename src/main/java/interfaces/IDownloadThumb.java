package interfaces;

import QuaneVo.QuaneVo_2;

import models.MSAObj;

import networking.ImageDownloader;

public interface IDownloadThumb {
	void executeThumbnailDownload(MSAObj transaction, QuaneVo_2 obj);
	void executeThumbnailDownload(MSAObj transaction, ImageDownloader obj);
	
}
