/*
 * Stand-in for the server that the app downloads its model file from: a small HTTP server on
 * 127.0.0.1 that serves one file at any path. It honours "Range: bytes=N-" and "bytes=N-M" with
 * 206, Content-Range and Content-Length, as the download service resumes a partial file that way;
 * a start at or past the end gets 416. In failing mode every request gets 500 instead.
 * A sparse file serves as the model (the app checks 2.0 to 2.3 GB and the GGUF magic), e.g.
 *   printf GGUF > model.gguf && truncate -s 2150000000 model.gguf
 * Command line (prints the file's URL, serves until killed; port 0 or none takes a free one):
 *   java stubs/model-server/ModelFileServer.java <file> [port] [--fail]
 */
package modelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ModelFileServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File file;
    private final boolean fail;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Starts serving file on 127.0.0.1:port (0: a free port); with fail, every answer is 500. */
    public ModelFileServer(File file, int port, boolean fail) throws IOException {
        this.file = file;
        this.fail = fail;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL the app's download setting points at. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/" + file.getName();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            boolean head = exchange.getRequestMethod().equals("HEAD");
            if (fail || !file.isFile()) {
                exchange.sendResponseHeaders(fail ? 500 : 404, -1);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                if (start >= length || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            long count = end - start + 1;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (head || count == 0) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                OutputStream out = exchange.getResponseBody();
                byte[] buffer = new byte[64 * 1024];
                while (count > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) break;
                    out.write(buffer, 0, read);
                    count -= read;
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ModelFileServer <file> [port] [--fail]");
            System.exit(2);
        }
        boolean fail = false;
        int port = 0;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--fail")) fail = true;
            else port = Integer.parseInt(args[i]);
        }
        System.out.println(new ModelFileServer(new File(args[0]), port, fail).url());
    }
}
