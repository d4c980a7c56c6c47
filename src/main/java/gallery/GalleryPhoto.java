/*
 * Serializable holder for one gallery image: its source URL, caption and thumbnail address, each
 * null until set. The fixed serialVersionUID keeps saved instances readable while the fields stay
 * compatible.
 */
package gallery;

import java.io.Serializable;

public class GalleryPhoto implements Serializable{

    private static final long serialVersionUID = -8048895966807956606L;
    private String mSource = null;
    private String mCaption = null;
    private String mThumb = null;
    
    public String getSource() {
        return mSource;
    }
    public void setSource(String source) {
        this.mSource = source;
    }
    public String getCaption() {
        return mCaption;
    }
    public void setCaption(String caption) {
        this.mCaption = caption;
    }
    public String getThumb() {
        return mThumb;
    }
    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }
}
