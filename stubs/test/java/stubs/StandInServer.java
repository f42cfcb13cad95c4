package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the lyric and picture search servers, which cannot be had here. It listens on the
 * loopback address; install() points the JVM's http and https proxies at it, and it answers by path
 * whatever host is asked: /search and /down serve the .lrc files of samples/lyrics, and
 * /ajax/services/search/images searches samples/pictures and serves the pictures under /pictures/.
 * https comes through CONNECT and is answered with the certificate in samples/server.p12.
 */
public class StandInServer implements Runnable {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern TAG = Pattern.compile("\\[(ti|ar):([^\\]]*)\\]");

    private final File samples;
    private final SSLContext tls;
    private final ServerSocket socket;

    public StandInServer(File samples) throws Exception {
        this.samples = samples;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(samples, "server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Points the JVM's proxies at this server and trusts its certificate. */
    public void install() {
        String host = socket.getInetAddress().getHostAddress();
        String port = String.valueOf(socket.getLocalPort());
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = readRequest(in);
            if (request[0].startsWith("CONNECT ")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                secure.setUseClientMode(false);
                in = secure.getInputStream();
                out = secure.getOutputStream();
                request = readRequest(in);
            }
            String path = request[0].split(" ")[1];
            // A request through an http proxy names the whole URL.
            if (path.startsWith("http://")) {
                path = path.substring(path.indexOf('/', 7));
            }
            respond(out, path, request[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The request line and the Host header. */
    private static String[] readRequest(InputStream in) throws IOException {
        String[] request = { readLine(in), null };
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("host:")) {
                request[1] = header.substring(5).trim();
            }
        }
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void respond(OutputStream out, String path, String host) throws Exception {
        Map<String, String> params = new HashMap<>();
        int query = path.indexOf('?');
        if (query >= 0) {
            for (String pair : path.substring(query + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            path = path.substring(0, query);
        }
        File[] lyrics = sortedFiles("lyrics");
        byte[] body = null;
        String type = "application/json; charset=UTF-8";
        if (path.equals("/search")) {
            body = searchLyrics(lyrics, params.get("title"), params.get("artist")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/down")) {
            body = Files.readAllBytes(lyrics[Integer.parseInt(params.get("lrcid"))].toPath());
            type = "text/plain; charset=UTF-8";
        } else if (path.equals("/ajax/services/search/images")) {
            body = searchPictures(host, params.get("q"), Integer.parseInt(params.get("start")),
                    Integer.parseInt(params.get("rsz"))).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/pictures/")) {
            body = Files.readAllBytes(new File(new File(samples, "pictures"),
                    URLDecoder.decode(path.substring(10), "UTF-8")).toPath());
            type = "image/png";
        }
        String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n";
        out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private File[] sortedFiles(String folder) {
        File[] files = new File(samples, folder).listFiles();
        Arrays.sort(files);
        return files;
    }

    /** Lyrics whose [ti:] matches the title, those whose [ar:] matches the artist first. */
    private static String searchLyrics(File[] lyrics, String title, String artist) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int id = 0; id < lyrics.length; id++) {
            Map<String, String> tags = new HashMap<>();
            Matcher m = TAG.matcher(new String(Files.readAllBytes(lyrics[id].toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                tags.put(m.group(1), m.group(2).trim());
            }
            if (tags.containsKey("ti") && tags.get("ti").equalsIgnoreCase(title)) {
                JSONObject lrc = new JSONObject().put("title", tags.get("ti")).put("artist", tags.get("ar"))
                        .put("lrcID", id);
                found.add(String.valueOf(tags.get("ar")).equalsIgnoreCase(artist) ? 0 : found.size(), lrc);
            }
        }
        return new JSONObject().put("lrc_list", new JSONObject().put("lrc", new JSONArray(found))).toString();
    }

    /** rsz pictures whose names hold q, from position start counted round the matches. */
    private String searchPictures(String host, String q, int start, int rsz) throws Exception {
        List<File> matches = new ArrayList<>();
        for (File file : sortedFiles("pictures")) {
            if (file.getName().toLowerCase().contains(q.toLowerCase())) {
                matches.add(file);
            }
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < Math.min(rsz, matches.size()); i++) {
            File file = matches.get((start + i) % matches.size());
            byte[] png = Files.readAllBytes(file.toPath());
            String width = String.valueOf((png[16] & 0xff) << 24 | (png[17] & 0xff) << 16 | (png[18] & 0xff) << 8 | (png[19] & 0xff));
            String height = String.valueOf((png[20] & 0xff) << 24 | (png[21] & 0xff) << 16 | (png[22] & 0xff) << 8 | (png[23] & 0xff));
            String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
            String url = "https://" + host + "/pictures/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
            // Thumbnail fields repeat the full picture's URL and size, whereas the image search
            // this answers for gives a separate, smaller thumbnail.
            results.put(new JSONObject().put("width", width).put("height", height).put("tbWidth", width)
                    .put("tbHeight", height).put("url", url).put("tbUrl", url).put("title", name).put("imageId", name));
        }
        // The reply holds only responseData.results, whereas that search's replies also carry
        // responseStatus, responseDetails and a cursor for paging.
        return new JSONObject().put("responseData", new JSONObject().put("results", results)).toString();
    }
}
