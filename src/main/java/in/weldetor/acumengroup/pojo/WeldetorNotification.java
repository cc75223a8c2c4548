/*
 * A list of these is stored as one JSON string by Utils.setNotifications and read back by
 * Utils.getNotifications through Gson, so the field names here are the stored keys. Renaming a
 * field means entries saved earlier no longer fill it.
 */
package in.weldetor.acumengroup.pojo;

import java.io.Serializable;

//A received push message as kept in the notification list
public class WeldetorNotification implements Serializable {
    private String title;
    private String body;
    private String imageUrl;
    private String actionUrl;
    /**
     * Milliseconds since the epoch.
     */
    private long timestamp;
    /**
     * 0 while unread, 1 once read.
     */
    private int opened = 0;

    /**
     * A new notification always starts unread; Utils.updateNotification passes the message's sent
     * time as the timestamp.
     */
    public WeldetorNotification(String title, String body, String imageUrl, String actionUrl, long timestamp) {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getOpened() {
        return opened;
    }

    /**
     * Only changes this object; the change is kept only once the list is written back with
     * Utils.setNotifications.
     */
    public void setOpened(int opened) {
        this.opened = opened;
    }
}
