// Stands in for: the wire side of the app's backend (query strings, multipart uploads, served images);
// helpers of BackendServer. Placeholder images are plain solid images drawn at runtime.
package stubs.backend;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Wire {
    private static final java.nio.charset.Charset BYTES = StandardCharsets.ISO_8859_1;   // one char per byte

    static final class Part {
        String name, filename, contentType;
        byte[] data;
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** "a=1&b[]=x&b[]=y" -> {a: [1], b: [x, y]}. */
    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                String k = URLDecoder.decode(kv[0], "UTF-8").replaceAll("\\[]$", "");
                if (!k.isEmpty()) q.computeIfAbsent(k, x -> new ArrayList<>()).add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return q;
    }

    /** The parts of a multipart/form-data body; the boundary comes from the content type, else the first line. */
    static List<Part> multipart(String contentType, byte[] raw) {
        String body = new String(raw, BYTES), boundary = attr(contentType, "boundary");
        if (boundary == null && body.startsWith("--") && body.indexOf("\r\n") > 2) boundary = body.substring(2, body.indexOf("\r\n"));
        List<Part> parts = new ArrayList<>();
        if (boundary == null) return parts;
        String delim = "--" + boundary;
        for (int pos = body.indexOf(delim); pos >= 0 && !body.startsWith("--", pos + delim.length()); ) {
            int head = body.indexOf("\r\n\r\n", pos), end = body.indexOf("\r\n" + delim, head + 4);
            if (head < 0 || end < 0) break;
            Part p = new Part();
            for (String line : body.substring(pos + delim.length(), head).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (line.toLowerCase().startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = body.substring(head + 4, end).getBytes(BYTES);
            if (p.name != null) parts.add(p);
            pos = end + 2;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        for (String p : header.split(";")) if (p.trim().startsWith(key + "=")) return p.trim().substring(key.length() + 1).replace("\"", "");
        return null;
    }

    /** A PNG of one solid colour. */
    static byte[] solidPng(int rgb, int width, int height) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
