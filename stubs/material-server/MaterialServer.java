/*
 * Stand-in for the material server (stickers, GIFs, music) that the app's ApiClient talks to.
 * Not part of the app build: run it with the JDK alone,
 *
 *     java stubs/material-server/MaterialServer.java DATA_DIR [PORT]
 *
 * (PORT 0 or none picks a free one; the first line printed names the URL). It listens on
 * 127.0.0.1 and builds every answer from the files in DATA_DIR:
 *
 *     stickers/<group>/<pack>/icon.png, 1.png, 2.png ...   sticker packs
 *     gifs/<group>/icon.png, <name>.gif (+ <name>.png thumbnail)
 *     music/<group>/icon.png, <song>.wav (or any other audio file)
 *
 * A kind whose folder is missing gets small placeholder files made at start.
 *
 *     GET /api/stickers, /api/gifs, /api/musics   {"data":[{id,name,icon,sort_num,conf:[{uniqid,g_id,material}]}]}
 *     GET /files/<path>                           a file of DATA_DIR
 *     GET /zip/stickers/<group>/<pack>.zip        that pack folder, zipped
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MaterialServer {
    private final File data;

    MaterialServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java MaterialServer.java DATA_DIR [PORT]");
            System.exit(2);
        }
        MaterialServer server = new MaterialServer(new File(args[0]).getCanonicalFile());
        server.makePlaceholders();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("MaterialServer listening on http://127.0.0.1:" + http.getAddress().getPort() + "/ serving " + server.data);
        System.out.flush();
    }

    // ---- requests ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/stickers")) {
                send(ex, 200, "application/json", listing("stickers", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/gifs")) {
                send(ex, 200, "application/json", listing("gifs", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/musics")) {
                send(ex, 200, "application/json", listing("music", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                File file = inData(path.substring("/files/".length()));
                if (file == null || !file.isFile()) {
                    send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/zip/") && path.endsWith(".zip")) {
                File dir = inData(path.substring("/zip/".length(), path.length() - ".zip".length()));
                if (dir == null || !dir.isDirectory()) {
                    send(ex, 404, "text/plain", ("no folder " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/zip", zip(dir));
                }
            } else {
                send(ex, 404, "text/plain", ("unknown " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file at a relative path, or null when the path leaves DATA_DIR. */
    private File inData(String relative) throws IOException {
        File file = new File(data, relative).getCanonicalFile();
        return file.toPath().startsWith(data.toPath()) ? file : null;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    // ---- listings ----

    /** The groups of one kind (folder), each with its items, as the app's beans read them. */
    String listing(String kind, String base) throws IOException {
        StringBuilder json = new StringBuilder("{\"data\":[");
        File[] groups = sorted(new File(data, kind).listFiles(File::isDirectory));
        for (int g = 0; g < groups.length; g++) {
            File group = groups[g];
            int id = g + 1;
            String prefix = base + "files/" + kind + "/" + group.getName() + "/";
            String icon = new File(group, "icon.png").isFile() ? prefix + "icon.png" : null;
            json.append(g == 0 ? "" : ",").append("{\"id\":").append(id)
                    .append(",\"name\":").append(str(group.getName()))
                    .append(",\"icon\":").append(str(icon))
                    .append(",\"sort_num\":").append(id)
                    .append(",\"conf\":[");
            List<String> items = new ArrayList<>();
            for (File f : sorted(group.listFiles())) {
                String material = material(kind, f, prefix, base, icon);
                if (material != null) {
                    items.add("{\"uniqid\":" + str(kind + "/" + group.getName() + "/" + f.getName())
                            + ",\"g_id\":" + id + ",\"material\":" + material + "}");
                }
            }
            json.append(String.join(",", items)).append("]}");
        }
        return json.append("]}").toString();
    }

    /** One item's "material" object, or null when the file is not an item of that kind. */
    private String material(String kind, File f, String prefix, String base, String groupIcon) throws IOException {
        String name = f.getName();
        if (kind.equals("stickers")) {
            if (!f.isDirectory()) return null;
            String packUrl = prefix + name + "/";
            String zipUrl = base + "zip/stickers/" + f.getParentFile().getName() + "/" + name + ".zip";
            return "{\"name\":" + str(name) + ",\"banner\":" + str(packUrl + "icon.png")
                    + ",\"count\":" + numberedPngs(f) + ",\"data_url\":" + str(zipUrl)
                    + ",\"item_icon\":" + str(packUrl) + "}";
        }
        if (!f.isFile() || name.toLowerCase().endsWith(".png")) return null;
        if (kind.equals("gifs")) {
            if (!name.toLowerCase().endsWith(".gif")) return null;
            String thumb = name.substring(0, name.length() - 4) + ".png";
            String icon = new File(f.getParentFile(), thumb).isFile() ? prefix + thumb : prefix + name;
            return "{\"name\":" + str(name) + ",\"image\":" + str(prefix + name) + ",\"icon\":" + str(icon) + "}";
        }
        return "{\"name\":" + str(name) + ",\"album\":" + str(groupIcon) + ",\"data_url\":" + str(prefix + name)
                + ",\"time\":" + seconds(f) + "}";
    }

    private static int numberedPngs(File pack) {
        int n = 0;
        while (new File(pack, (n + 1) + ".png").isFile()) n++;
        return n;
    }

    /** Length of a WAV file in whole seconds (data bytes / byte rate); 0 for other files. */
    private static int seconds(File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        if (b.length < 44 || !new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) return 0;
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = buf.getInt(28);
        for (int pos = 12; pos + 8 <= b.length; pos += 8 + buf.getInt(pos + 4)) {
            if (new String(b, pos, 4, StandardCharsets.US_ASCII).equals("data")) {
                return byteRate > 0 ? buf.getInt(pos + 4) / byteRate : 0;
            }
        }
        return 0;
    }

    private static File[] sorted(File[] files) {
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static String str(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : sorted(dir.listFiles(File::isFile))) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---- placeholder data ----

    /** Makes a small group of each kind whose folder is missing. */
    void makePlaceholders() throws IOException {
        File stickers = new File(data, "stickers");
        if (!stickers.isDirectory()) {
            File pack = new File(stickers, "Basic/Shapes");
            pack.mkdirs();
            image(new File(pack, "icon.png"), "png", new Color(0x3F51B5), false);
            Color[] colors = {new Color(0xE53935), new Color(0x43A047), new Color(0xFDD835)};
            for (int i = 0; i < colors.length; i++) {
                image(new File(pack, (i + 1) + ".png"), "png", colors[i], i % 2 == 0);
            }
        }
        File gifs = new File(data, "gifs");
        if (!gifs.isDirectory()) {
            File group = new File(gifs, "Shapes");
            group.mkdirs();
            image(new File(group, "icon.png"), "png", new Color(0x00897B), false);
            image(new File(group, "circle.gif"), "gif", new Color(0xFB8C00), true);
            image(new File(group, "circle.png"), "png", new Color(0xFB8C00), true);
            image(new File(group, "square.gif"), "gif", new Color(0x8E24AA), false);
        }
        File music = new File(data, "music");
        if (!music.isDirectory()) {
            File group = new File(music, "Tones");
            group.mkdirs();
            image(new File(group, "icon.png"), "png", new Color(0x6D4C41), true);
            tone(new File(group, "tone-440.wav"), 440, 2);
            tone(new File(group, "tone-660.wav"), 660, 1);
        }
    }

    /** A 64x64 picture: one solid shape (a disc or a square) in one colour. */
    private static void image(File file, String format, Color color, boolean disc) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, format.equals("gif") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (format.equals("gif")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 64, 64);
        }
        g.setColor(color);
        if (disc) g.fillOval(4, 4, 56, 56);
        else g.fillRect(8, 8, 48, 48);
        g.dispose();
        ImageIO.write(img, format, file);
    }

    /** A mono 8 kHz 16-bit WAV sine tone. */
    private static void tone(File file, int hz, int seconds) throws IOException {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        Files.write(file.toPath(), b.array());
    }
}
