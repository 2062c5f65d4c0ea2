/*
 * Stand-in for a phone camera (MMAPI capture with its VideoControl, and the AMMS FocusControl),
 * used when running in the emulator; on a phone the platform provides it. Manager.createPlayer
 * returns it for "capture://video" and "capture://image".
 *
 * The camera sees the image file named by the system property "imsy.camera.image" (any format
 * javax.imageio reads: JPEG, PNG, GIF, BMP). Each snapshot reads the file again. The preview
 * paints nothing on the canvas, and the focus is fixed: neither macro nor automatic focus is
 * supported.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

/**
 * A capture player whose frames come from an image file.
 */
final class CapturePlayer implements Player {
    /** The system property naming the image the camera sees. */
    static final String IMAGE_PROPERTY = "imsy.camera.image";

    /** Content type of the live capture stream. */
    static final String CONTENT_TYPE = "video/x-capture";

    private final Camera video = new Camera();
    private final FixedFocus focus = new FixedFocus();
    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    private int state = UNREALIZED;

    CapturePlayer() {
        MIDletBridge.addMediaPlayer(this);
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (this.state == UNREALIZED) {
            this.state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (this.state == REALIZED) {
            this.state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (this.state == STARTED) {
                return;
            }
            this.state = STARTED;
        }
        post(PlayerListener.STARTED, Long.valueOf(TIME_UNKNOWN));
    }

    public void stop() throws MediaException {
        synchronized (this) {
            checkNotClosed();
            if (this.state != STARTED) {
                return;
            }
            this.state = PREFETCHED;
        }
        post(PlayerListener.STOPPED, Long.valueOf(TIME_UNKNOWN));
    }

    public void deallocate() {
        boolean stopped;
        synchronized (this) {
            checkNotClosed();
            stopped = this.state == STARTED;
            if (this.state > REALIZED) {
                this.state = REALIZED;
            }
        }
        if (stopped) {
            post(PlayerListener.STOPPED, Long.valueOf(TIME_UNKNOWN));
        }
    }

    public void close() {
        synchronized (this) {
            if (this.state == CLOSED) {
                return;
            }
            this.state = CLOSED;
        }
        MIDletBridge.removeMediaPlayer(this);
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("a live camera picture cannot be positioned");
    }

    /** A live picture has no position: {@link #TIME_UNKNOWN}. */
    public synchronized long getMediaTime() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized int getState() {
        return this.state;
    }

    /** A live picture has no end: {@link #TIME_UNKNOWN}. */
    public synchronized long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized String getContentType() {
        checkRealized();
        return CONTENT_TYPE;
    }

    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (this.state == STARTED) {
            throw new IllegalStateException("player started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        // A live picture does not loop: any other count is accepted and has no effect.
    }

    public synchronized void addPlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        if (playerListener != null && !this.listeners.contains(playerListener)) {
            this.listeners.add(playerListener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        this.listeners.remove(playerListener);
    }

    /** The controls: a VideoControl and a FocusControl. */
    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] { this.video, this.focus };
    }

    /**
     * "VideoControl" or "javax.microedition.media.control.VideoControl" gives the video control;
     * "FocusControl" or "javax.microedition.amms.control.camera.FocusControl" the focus control;
     * other names null.
     */
    public synchronized Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("control type null");
        }
        checkRealized();
        if (controlType.equals("VideoControl") || controlType.equals(VideoControl.class.getName())) {
            return this.video;
        }
        if (controlType.equals("FocusControl") || controlType.equals(FocusControl.class.getName())) {
            return this.focus;
        }
        return null;
    }

    private void checkNotClosed() {
        if (this.state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (this.state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    /** Tells the listeners of an event, outside the player's lock. */
    private void post(String event, Object data) {
        PlayerListener[] targets;
        synchronized (this) {
            targets = this.listeners.toArray(new PlayerListener[this.listeners.size()]);
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].playerUpdate(this, event, data);
        }
    }

    /** The bytes of the image the camera sees. */
    static byte[] readFrame() throws MediaException {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.length() == 0) {
            throw new MediaException("no camera picture: system property " + IMAGE_PROPERTY + " is not set");
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new MediaException("cannot read the camera picture " + path + ": " + e);
        }
    }

    /** The reader that recognises the image, or null when none does. */
    private static ImageReader readerFor(byte[] frame) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(frame));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        reader.setInput(in);
        return reader;
    }

    /** "jpg" and "image/jpeg" become "jpeg", "image/png" becomes "png". */
    private static String normalizeFormat(String format) {
        String f = format.trim().toLowerCase();
        if (f.startsWith("image/")) {
            f = f.substring("image/".length());
        }
        return f.equals("jpg") ? "jpeg" : f;
    }

    /**
     * The frame in the encoding that imageType asks for ("encoding=png", "encoding=jpeg" ...,
     * other parameters are ignored); null asks for the file as it is.
     */
    static byte[] snapshot(String imageType) throws MediaException {
        byte[] frame = readFrame();
        String wanted = null;
        if (imageType != null) {
            String[] params = imageType.split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].startsWith("encoding=")) {
                    wanted = normalizeFormat(params[i].substring("encoding=".length()));
                }
            }
        }
        if (wanted == null) {
            return frame;
        }
        try {
            ImageReader reader = readerFor(frame);
            if (reader == null) {
                throw new MediaException("the camera picture is not an image");
            }
            if (normalizeFormat(reader.getFormatName()).equals(wanted)) {
                return frame;
            }
            BufferedImage image = reader.read(0);
            if (wanted.equals("jpeg") || wanted.equals("bmp")) {
                // These encoders take no alpha channel.
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(image, 0, 0, null);
                image = rgb;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, wanted, out)) {
                throw new MediaException("unsupported snapshot encoding: " + wanted);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException("cannot encode the camera picture: " + e);
        }
    }

    /**
     * The video control. In {@link VideoControl#USE_DIRECT_VIDEO} mode a phone draws the video
     * over the canvas; this camera draws nothing, so location, size and visibility are only
     * checked.
     */
    private final class Camera implements VideoControl {
        private Canvas canvas;

        public Object initDisplayMode(int mode, Object arg) {
            synchronized (CapturePlayer.this) {
                checkNotClosed();
                if (this.canvas != null) {
                    throw new IllegalStateException("display mode already set");
                }
                if (mode != USE_DIRECT_VIDEO) {
                    throw new IllegalArgumentException("unsupported display mode " + mode);
                }
                if (!(arg instanceof Canvas)) {
                    throw new IllegalArgumentException("USE_DIRECT_VIDEO needs a Canvas, not " + arg);
                }
                this.canvas = (Canvas) arg;
                return null;
            }
        }

        public void setDisplayLocation(int x, int y) {
            checkDirect();
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            checkDirect();
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("display size " + width + "x" + height);
            }
        }

        public void setVisible(boolean visible) {
            checkDirect();
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            checkNotClosed();
            return snapshot(imageType);
        }

        private void checkDirect() {
            synchronized (CapturePlayer.this) {
                checkNotClosed();
                if (this.canvas == null) {
                    throw new IllegalStateException("initDisplayMode not called");
                }
            }
        }
    }

    /** The focus of a fixed-focus camera: no macro mode, no automatic or manual focus. */
    private static final class FixedFocus implements FocusControl {
        public int setFocus(int distance) throws MediaException {
            throw new MediaException("fixed-focus camera: focus " + distance + " cannot be set");
        }

        public boolean isAutoFocusSupported() {
            return false;
        }

        public void setMacro(boolean enable) throws MediaException {
            if (enable) {
                throw new MediaException("fixed-focus camera: no macro mode");
            }
        }

        public boolean getMacro() {
            return false;
        }

        public boolean isMacroSupported() {
            return false;
        }
    }
}
