// Stand-in for the theme store's server, which can't be had (the app names neither its address nor
// its paths; they are chosen here and in common.net.DownloadManager): serves a folder of theme
// packages over HTTP with the JDK's HttpServer, on the loopback address.
//   <folder>/<type>/<id>.zip      a theme package of tab type 1, 2 or 3 (one top folder inside)
//   <folder>/<type>/<id>_<n>.png  its preview images, n from 1
//   <folder>/reports, <folder>/uploads   where reports and uploads are kept
// GET /themes?type=&page=&page_size=  a page of a type's themes, by id, in ThemeListResult's JSON
// GET /theme?theme_id=                 that theme alone, in the same JSON
// GET /files/<type>/<name>             a package or preview
// POST /report (JSON), POST /upload?preview_path=... (zip)   stored as report_<n>.json,
//                                      upload_<n>.zip with upload_<n>.txt naming the previews
// Run: java -cp <classes> com.melviria.stubserver.store.StoreServer <folder> [port, 8080]
package com.melviria.stubserver.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StoreServer implements HttpHandler {

    private final File root;
    private final HttpServer server;

    /** Starts serving root; port 0 takes a free one. */
    public StoreServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = new StoreServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("store server on " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/themes")) {
                List<File> themes = themes(root, param(exchange, "type"));
                int size = Integer.parseInt(param(exchange, "page_size"));
                int page = Integer.parseInt(param(exchange, "page"));
                int from = Math.min(themes.size(), (page - 1) * size);
                reply(exchange, 200, list(base, themes.subList(from, Math.min(themes.size(), from + size)), page, size));
            } else if (path.equals("/theme")) {
                List<File> found = new ArrayList<File>();
                for (File type : listFiles(root)) {
                    File zip = new File(type, param(exchange, "theme_id") + ".zip");
                    if (zip.isFile()) {
                        found.add(zip);
                    }
                }
                reply(exchange, 200, list(base, found, 1, 1));
            } else if (path.startsWith("/files/") && new File(root, path.substring(7)).isFile()) {
                reply(exchange, 200, Files.readAllBytes(new File(root, path.substring(7)).toPath()));
            } else if (path.equals("/report") && "POST".equals(exchange.getRequestMethod())) {
                store("reports", "report_", ".json", body(exchange));
                reply(exchange, 200, list(base, new ArrayList<File>(), 1, 0));
            } else if (path.equals("/upload") && "POST".equals(exchange.getRequestMethod())) {
                String name = store("uploads", "upload_", ".zip", body(exchange));
                StringBuilder previews = new StringBuilder();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    if (pair.startsWith("preview_path=")) {
                        previews.append(decode(pair.substring(13))).append('\n');
                    }
                }
                write(new File(new File(root, "uploads"), name.replace(".zip", ".txt")), previews.toString().getBytes("UTF-8"));
                reply(exchange, 200, list(base, new ArrayList<File>(), 1, 0));
            } else {
                reply(exchange, 404, "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The packages of one type, by id. */
    private static List<File> themes(File root, String type) {
        List<File> themes = new ArrayList<File>();
        for (File file : listFiles(new File(root, type))) {
            if (file.getName().matches("\\d+\\.zip")) {
                themes.add(file);
            }
        }
        themes.sort(Comparator.comparingLong(StoreServer::id));
        return themes;
    }

    private static long id(File zip) {
        return Long.parseLong(zip.getName().replace(".zip", ""));
    }

    private static List<File> listFiles(File folder) {
        File[] files = folder.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    /** The reply the store's list parser reads ("pagging" is spelled as it reads it). */
    private static byte[] list(String base, List<File> themes, int page, int size) throws IOException {
        StringBuilder json = new StringBuilder("{\"error\":{\"code\":\"\",\"message\":\"\",\"request_id\":\"")
                .append(System.nanoTime()).append("\",\"elapsed_time\":0},\"return\":{\"theme_list\":[");
        for (int i = 0; i < themes.size(); i++) {
            File zip = themes.get(i);
            String folder = base + "/files/" + zip.getParentFile().getName() + "/";
            json.append(i > 0 ? "," : "").append("{\"theme_id\":").append(id(zip))
                    .append(",\"theme_download_url\":\"").append(folder).append(zip.getName())
                    .append("\",\"preview_path_list\":[");
            for (int n = 1; new File(zip.getParentFile(), id(zip) + "_" + n + ".png").isFile(); n++) {
                json.append(n > 1 ? "," : "").append('"').append(folder).append(id(zip)).append('_').append(n).append(".png\"");
            }
            json.append("]}");
        }
        json.append("],\"pagging\":{\"page_number\":").append(page).append(",\"page_size\":").append(size).append("}}}");
        return json.toString().getBytes("UTF-8");
    }

    private static String param(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return decode(pair.substring(name.length() + 1));
            }
        }
        throw new IllegalArgumentException("missing " + name);
    }

    private static String decode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Keeps data as <prefix><n><suffix> in the named folder; gives the file's name. */
    private synchronized String store(String folderName, String prefix, String suffix, byte[] data) throws IOException {
        File folder = new File(root, folderName);
        folder.mkdirs();
        int n = 1;
        while (new File(folder, prefix + n + suffix).exists()) {
            n++;
        }
        File file = new File(folder, prefix + n + suffix);
        write(file, data);
        return file.getName();
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
