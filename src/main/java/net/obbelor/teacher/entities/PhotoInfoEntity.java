/*
 * Describes one photo (ids, URL, size, date and upload status) and also acts as an upload listener
 * whose callbacks do nothing.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

public class PhotoInfoEntity implements Serializable, GrowthRecordUploadEntity.UploadListener{
    private static final long serialVersionUID = 7551918085702341828L;
    public String id;
    public String url;
    public int width;
    public int height;
    public String uid;
    public String cdate;
    public String aid;
    public int uploadStatus;
    /**
     * Marked transient, so Java serialization skips the listener and it is null after
     * deserializing.
     */
    public transient GrowthRecordUploadEntity.UploadListener uploadListener;

    public void setUploadListener(GrowthRecordUploadEntity.UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Both callbacks are empty, so calling them on this object has no effect.
     */
    @Override
    public void updateProgress(int progress) {}

    @Override
    public void onFinish() {}

    @Override
    public String toString() {
        // Leaves out uploadStatus and the listener.
        return "PhotoInfoEntity{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", uid='" + uid + '\'' +
                ", cdate='" + cdate + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
