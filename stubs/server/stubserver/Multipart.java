/*
 * Stand-in for the app's backend API (test and local use only): reads multipart/form-data
 * uploads.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        String fileName;
        byte[] data;
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Parts by field name; empty when the body is not multipart. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, start);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            Matcher n = NAME.matcher(head);
            if (n.find()) {
                Part p = new Part();
                Matcher f = FILE.matcher(head);
                p.fileName = f.find() ? f.group(1) : null;
                p.data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(n.group(1), p);
            }
            pos = next + 2;
        }
        return parts;
    }
}
