/*
 * Stand-in for the karaoke JSON web service that the program talks to, which can't be had here.
 * Run: java stubs/KaraokeService.java <port> [catalogue file, default stubs/catalogue.txt]
 *
 * It answers the program's form-posted calls (method=NAME&name=value..., values form encoded)
 * with ASCII JSON computed from the catalogue file: paging with PAGECOUNT, artist and subject
 * filters, search without diacritics ("@" searches singer names), the lyric answer with its
 * media URLs, the latest app version. GET /media/<song id>/<quality>.mid returns a MIDI file
 * made from the song's lyric timing: a note for each syllable.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class KaraokeService {
    final List<String[]> artists = new ArrayList<>();
    final List<String[]> subjects = new ArrayList<>();
    final List<String[]> songs = new ArrayList<>();
    String[] version = {"1.0", ""};

    KaraokeService(String catalogue) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "version": version = new String[] {f[1], f[2]}; break;
                case "artist": artists.add(f); break;
                case "subject": subjects.add(f); break;
                case "song": songs.add(f); break;
                default: throw new IOException("Unknown catalogue line: " + line);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        KaraokeService service = new KaraokeService(args.length > 1 ? args[1] : "stubs/catalogue.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", service::handle);
        server.start();
        System.out.println("KaraokeService listening on 127.0.0.1:" + args[0]);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json";
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                String[] parts = path.split("/");
                body = midi(song(parts[2]));
                type = "audio/midi";
            } else {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                body = answer(parse(form), host).getBytes(StandardCharsets.US_ASCII);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = json(Map.of("ERROR", e.getMessage())).getBytes(StandardCharsets.US_ASCII);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "a=1&b=x+y" to a map; values are form decoded. */
    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null) throw new IllegalArgumentException("Missing parameter " + name);
        return value;
    }

    String answer(Map<String, String> p, String host) {
        String method = param(p, "method");
        param(p, "app_key");
        switch (method) {
            case "CheckAppVersion":
                param(p, "app_version");
                return json(Map.of("LASTEST_VERSION", version[0], "URL", version[1]));
            case "GetArtirts":
                return page(p, "ARTIRTS", artists, a -> true, a -> Map.of("ARTIRTID", a[1], "ARTIRTNAME", a[2]));
            case "GetSubjects": {
                String parent = param(p, "subjectid");
                return page(p, "SUBJECTS", subjects, s -> s[2].equals(parent),
                        s -> Map.of("SUBJECTID", s[1], "SUBJECTNAME", s[3]));
            }
            case "GetHotSongList":
                return songPage(p, s -> true);
            case "GetSongListByArtirts": {
                String artist = param(p, "artirtid");
                return songPage(p, s -> s[3].equals(artist));
            }
            case "GetSongListBySubjects": {
                String subject = param(p, "subjectid");
                return songPage(p, s -> s[4].equals(subject));
            }
            case "SearchSong": {
                String keyword = param(p, "keyword");
                boolean singer = keyword.startsWith("@");
                String wanted = plain(singer ? keyword.substring(1) : keyword);
                return songPage(p, s -> plain(singer ? artistName(s) : s[2]).contains(wanted));
            }
            case "GetSongLyric": {
                String[] s = song(param(p, "songid"));
                param(p, "format");
                String media = "/media/" + s[1] + "/";
                Map<String, Object> m = new HashMap<>();
                m.put("APP_AUTHEN", "1");
                m.put("URL", media + "low.mid");
                m.put("NORMALQUALITYURL", host + media + "normal.mid");
                m.put("HIGHESTQUALITYURL", host + media + "high.mid");
                m.put("ORIGINURL", host + media + "origin.mid");
                m.put("LYRIC", s[5].replace(" / ", "\n"));
                return json(m);
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    String artistName(String[] song) {
        for (String[] a : artists) if (a[1].equals(song[3])) return a[2];
        return "";
    }

    String[] song(String id) {
        for (String[] s : songs) if (s[1].equals(id)) return s;
        throw new IllegalArgumentException("No song " + id);
    }

    String songPage(Map<String, String> p, Predicate<String[]> filter) {
        return page(p, "SONGS", songs, filter, s -> Map.of("SONGID", s[1], "SONGNAME", s[2],
                "ARTIRTNAME", artistName(s), "FORMAT", "audio/midi"));
    }

    /** One page of the matching rows; PAGECOUNT pages of pagesize (at least 1) hold them all. */
    static String page(Map<String, String> p, String key, List<String[]> rows, Predicate<String[]> filter,
            java.util.function.Function<String[], Map<String, Object>> item) {
        int size = Math.max(1, Integer.parseInt(param(p, "pagesize").trim()));
        int index = Integer.parseInt(param(p, "pageindex").trim());
        List<String[]> matching = rows.stream().filter(filter).toList();
        List<Object> items = new ArrayList<>();
        for (int i = Math.max(0, (index - 1) * size); i < Math.min(matching.size(), index * size); i++) {
            items.add(item.apply(matching.get(i)));
        }
        return json(Map.of(key, items, "PAGECOUNT", String.valueOf((matching.size() + size - 1) / size)));
    }

    /** Lower case without diacritics: "Đàm Vĩnh Hưng" becomes "dam vinh hung". */
    static String plain(String text) {
        String s = Normalizer.normalize(text.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD);
        return s.replaceAll("\\p{M}", "").toLowerCase();
    }

    /** Objects, lists and strings as JSON, every char past ASCII as a \\uXXXX escape. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            out.append('[');
            for (Object item : list) {
                if (out.length() > 1) out.append(',');
                out.append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 32 || c > 126) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    /**
     * A type 0 MIDI file at 1000 ticks a second (division 500 at 500000 microseconds a quarter
     * note): a piano note for each syllable from its start until the next one starts.
     */
    static byte[] midi(String[] song) {
        List<long[]> notes = new ArrayList<>();
        int pitch = 0;
        for (String syllable : song[5].replace(" / ", " ").split(" ")) {
            notes.add(new long[] {Long.parseLong(syllable.substring(0, syllable.indexOf(':'))), 60 + pitch++ % 8});
        }
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        long now = 0;
        for (int i = 0; i < notes.size(); i++) {
            long start = notes.get(i)[0];
            long end = i + 1 < notes.size() ? notes.get(i + 1)[0] : start + 800;
            int key = (int) notes.get(i)[1];
            event(track, start - now, 0x90, key, 100);
            event(track, end - start, 0x80, key, 0);
            now = end;
        }
        delta(track, 200);
        track.write(0xFF);
        track.write(0x2F);
        track.write(0);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xF4});
        file.writeBytes(new byte[] {'M', 'T', 'r', 'k'});
        int length = track.size();
        file.writeBytes(new byte[] {(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        file.writeBytes(track.toByteArray());
        return file.toByteArray();
    }

    static void event(ByteArrayOutputStream out, long delta, int status, int key, int velocity) {
        delta(out, delta);
        out.write(status);
        out.write(key);
        out.write(velocity);
    }

    /** A variable-length quantity: seven bits a byte, high bit set on all but the last. */
    static void delta(ByteArrayOutputStream out, long value) {
        int shift = 28;
        while (shift > 0 && (value >> shift) == 0) shift -= 7;
        for (; shift > 0; shift -= 7) out.write((int) ((value >> shift) & 0x7F) | 0x80);
        out.write((int) (value & 0x7F));
    }
}
