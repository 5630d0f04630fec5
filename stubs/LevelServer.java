// Stand-in for the game's online level server, for local testing only.
// This is NOT the real server: it answers the game's requests on 127.0.0.1
// and keeps uploaded levels in memory only (they are lost when it stops).
// Run with: java stubs/LevelServer.java <port>

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class LevelServer {

    static class Level {
        int id, type, ratings;
        String name, description, author;
        byte[] body;
    }

    static final List<Level> levels = Collections.synchronizedList(new ArrayList<>());
    static int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("LevelServer listening on 127.0.0.1:" + port);
            while (true) {
                Socket s = server.accept();
                new Thread(() -> handle(s)).start();
            }
        }
    }

    static void handle(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            String url = last > first ? line.substring(first + 1, last) : "";
            int length = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            reply(s, dispatch(parseQuery(url), body));
        } catch (Exception e) {
            System.out.println("request failed: " + e);
        }
    }

    static byte[] dispatch(Map<String, String> q, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        switch (q.getOrDefault("method", "")) {
            case "upload" -> {
                if (!validBody(body)) {
                    out.writeByte(1);
                    break;
                }
                Level l = new Level();
                l.name = q.getOrDefault("pointName", "");
                l.description = q.getOrDefault("pointDescription", "");
                l.author = q.getOrDefault("pointPlayerName", "");
                l.type = parseInt(q.get("pointType"), 0);
                l.body = body;
                synchronized (levels) {
                    l.id = nextId++;
                    levels.add(l);
                }
                System.out.println("stored level " + l.id + " '" + l.name + "' (" + body.length + " bytes)");
                out.writeByte(0);
            }
            case "list" -> {
                synchronized (levels) {
                    out.writeInt(0);
                    out.writeInt(levels.size());
                    for (Level l : levels) {
                        out.writeInt(l.id);
                        writeString(out, l.name);
                        writeString(out, l.description + " / " + l.author);
                    }
                }
            }
            case "rate" -> {
                Level l = find(q.get("pointId"));
                synchronized (levels) {
                    if (l != null) {
                        l.ratings++;
                    }
                }
                out.writeByte(l != null ? 0 : 1);
            }
            case "download" -> {
                Level l = find(q.get("pointId"));
                if (l == null) {
                    return null;
                }
                writeString(out, l.name);
                out.writeInt(l.ratings);
                out.writeInt(l.body.length);
                out.write(l.body);
            }
            default -> {
                return null;
            }
        }
        return bytes.toByteArray();
    }

    // Two to four tables, each an int count (>= 0, multiple of 7) followed by that many shorts.
    static boolean validBody(byte[] body) {
        int pos = 0, tables = 0;
        while (pos < body.length) {
            if (tables == 4 || body.length - pos < 4) {
                return false;
            }
            int n = java.nio.ByteBuffer.wrap(body, pos, 4).getInt();
            pos += 4;
            if (n < 0 || n % 7 != 0 || (long) n * 2 > body.length - pos) {
                return false;
            }
            pos += n * 2;
            tables++;
        }
        return tables >= 2;
    }

    static Level find(String id) {
        int wanted = parseInt(id, -1);
        synchronized (levels) {
            return levels.stream().filter(l -> l.id == wanted).findFirst().orElse(null);
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    // Reads bytes up to CRLF (or LF) and decodes them as UTF-8.
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static Map<String, String> parseQuery(String url) {
        Map<String, String> q = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(percentDecode(key), eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
        }
        return q;
    }

    // Decodes %XX sequences only; '+' and raw text are kept as they are.
    static String percentDecode(String s) {
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int hi = in[i] == '%' && i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1;
            int lo = hi >= 0 ? Character.digit(in[i + 2], 16) : -1;
            if (lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    // A null body means 404 Not Found.
    static void reply(Socket s, byte[] body) throws IOException {
        String status = body == null ? "404 Not Found" : "200 OK";
        body = body == null ? new byte[0] : body;
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = s.getOutputStream();
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
