package networking;

/**
 * The image downloader that QuaneVo.QuaneVo_2 replaced. Only IDownloadThumb still names the type.
 */
public class ImageDownloader {

}
