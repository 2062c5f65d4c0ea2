/*
 * Stand-in for the MMAPI Manager, used when running in the emulator; on a phone the platform
 * provides it. It replaces the emulator's own Manager (so it must come before the emulator's
 * jars on the class path) and keeps what that one does: sampled audio and MIDI players from a
 * stream, tones, and no player for other locators. In addition it has a camera:
 * "capture://video" and "capture://image" give a CapturePlayer, whose picture is the image file
 * named by the system property "imsy.camera.image".
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Creates players.
 */
public final class Manager {
    /** The locator of the tone device. */
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String CAPTURE_PROTOCOL = "capture";
    private static final String[] STREAM_TYPES = { "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi" };

    private static PCTone pcTone;

    public Manager() {
    }

    /**
     * The content types playable over protocol: the stream types for null, the camera's type for
     * "capture", none for other protocols.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null) {
            String[] all = new String[STREAM_TYPES.length + 1];
            System.arraycopy(STREAM_TYPES, 0, all, 0, STREAM_TYPES.length);
            all[STREAM_TYPES.length] = CapturePlayer.CONTENT_TYPE;
            return all;
        }
        if (protocol.equals(CAPTURE_PROTOCOL)) {
            return new String[] { CapturePlayer.CONTENT_TYPE };
        }
        return new String[0];
    }

    /**
     * The protocols over which contentType plays: "capture" for null and for the camera's type,
     * none otherwise (the stream types come from an InputStream, not a locator).
     */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null || contentType.equals(CapturePlayer.CONTENT_TYPE)) {
            return new String[] { CAPTURE_PROTOCOL };
        }
        return new String[0];
    }

    /**
     * A camera player for "capture://video" and "capture://image" (parameters after '?' are
     * ignored); null for other locators, as the emulator gives.
     *
     * @throws MediaException for another capture device
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator null");
        }
        String prefix = CAPTURE_PROTOCOL + "://";
        if (!locator.startsWith(prefix)) {
            return null;
        }
        int query = locator.indexOf('?');
        String device = locator.substring(prefix.length(), query < 0 ? locator.length() : query);
        if (device.equals("video") || device.equals("image")) {
            return new CapturePlayer();
        }
        throw new MediaException("no capture device " + device);
    }

    /**
     * A player for a stream of sampled audio (audio/x-wav, audio/basic, audio/mpeg) or MIDI
     * (audio/midi); null for other types.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    /** Plays a tone: note (MIDI note number), duration in ms, volume 0-100. */
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (pcTone == null) {
            pcTone = new PCTone();
        }
        pcTone.play(note, duration, volume);
    }
}
