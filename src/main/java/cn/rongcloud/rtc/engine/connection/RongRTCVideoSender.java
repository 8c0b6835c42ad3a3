/*
 * Stores a video sender's adapted frame width, height and frame rate, fixed once at construction.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.SenderVideoCapture;

public class RongRTCVideoSender {
    /**
     * Package-private and not set by the constructor, so it starts null.
     */
    SenderVideoCapture senderVideoCapture;
    private int adaptedWidth;
    private int adaptedHeight;
    private int fps;

    public RongRTCVideoSender(int adaptedWidth, int adaptedHeight, int fps) {
        this.adaptedWidth = adaptedWidth;
        this.adaptedHeight = adaptedHeight;
        this.fps = fps;
    }

}
