// Stand-in for the Imsy server (used for runs and tests; not part of the MIDlet): parses the request parameters.
package imsyserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parameters of one request: urlencoded or multipart/form-data, repeated names kept in order. */
final class Form {
    /** A file part of a multipart body. */
    static final class Part {
        final String fileName, mime;
        final byte[] data;

        Part(String fileName, String mime, byte[] data) { this.fileName = fileName; this.mime = mime; this.data = data; }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final List<String[]> params = new ArrayList<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    /** The first value given for name, or null. */
    String get(String name) {
        for (String[] p : params) if (p[0].equals(name)) return p[1];
        return null;
    }

    /** Every value given for name, in order. */
    List<String> all(String name) {
        List<String> out = new ArrayList<>();
        for (String[] p : params) if (p[0].equals(name)) out.add(p[1]);
        return out;
    }

    /** Reads the query string (may be null) and the body as its content type says. */
    static Form parse(String rawQuery, String contentType, byte[] body) {
        Form f = new Form();
        if (rawQuery != null) f.urlencoded(rawQuery);
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(ct);
            if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
            f.multipart(body, m.group(1).trim());
        } else if (body.length > 0) {
            f.urlencoded(new String(body, StandardCharsets.UTF_8).trim());
        }
        return f;
    }

    void urlencoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.add(new String[] {URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")});
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart boundary not found");
        pos += delim.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headEnd = indexOf(body, blank, pos);
            if (headEnd < 0) throw new IllegalArgumentException("multipart part without headers");
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) throw new IllegalArgumentException("multipart part not closed");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = null, fileName = null, mime = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) name = n.group(1);
                    Matcher fn = FILENAME.matcher(line);
                    if (fn.find()) fileName = fn.group(1);
                } else if (l.startsWith("content-type:")) {
                    mime = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) files.put(name, new Part(fileName, mime, data));
                else params.add(new String[] {name, new String(data, StandardCharsets.UTF_8)});
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
