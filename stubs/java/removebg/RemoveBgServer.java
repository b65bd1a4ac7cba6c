// Stand-in for the remote background-removal service that Beach_FreeHandCut_Screen posts to (the app
// reads its address from the system property removebg.url). It answers the multipart/form-data POST
// (part "file" = the image, field "a") with a PNG of the image whose background is transparent: the
// pixels joined to the border whose colour is close to the border's mean colour. Only JDK classes,
// so it also runs on its own: java stubs/java/removebg/RemoveBgServer.java <port>
package removebg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RemoveBgServer {
    // Largest sum of the red, green and blue differences from the border colour that still counts
    // as background.
    static final int TOLERANCE = 60;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILE_PART = Pattern.compile("\\bname=\"file\"");

    /**
     * Starts the server on 127.0.0.1 at the given port (0 picks a free one, see
     * getAddress().getPort()); server.stop(0) stops it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RemoveBgServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        BufferedImage image = null;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher matcher = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if ("POST".equals(exchange.getRequestMethod()) && matcher.find()) {
            byte[] file = filePart(body, matcher.group(1));
            if (file != null) {
                image = ImageIO.read(new ByteArrayInputStream(file));
            }
        }
        if (image == null) {
            byte[] message = "no decodable image in part \"file\"".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(400, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(removeBackground(image), "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The bytes of the part named "file", or null when there is none. */
    static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, delimiter, 0);
        while (part >= 0) {
            int start = part + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return null;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                if (FILE_PART.matcher(headers).find()) {
                    // The part's data ends with the CRLF that precedes the next delimiter.
                    return Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
                }
            }
            part = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A copy of the image in which every pixel joined to the border (4-neighbours) and within
     * TOLERANCE of the border's mean colour is fully transparent (0).
     */
    static BufferedImage removeBackground(BufferedImage source) {
        int width = source.getWidth();
        int height = source.getHeight();
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = source.getRGB(0, 0, width, height, null, 0, width);
        long red = 0, green = 0, blue = 0;
        int count = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width;
            int y = i / width;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                red += (pixels[i] >> 16) & 0xff;
                green += (pixels[i] >> 8) & 0xff;
                blue += pixels[i] & 0xff;
                count++;
                queue.add(i);
            }
        }
        int borderColor = (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
        boolean[] visited = new boolean[pixels.length];
        while (!queue.isEmpty()) {
            int i = queue.poll();
            if (visited[i]) {
                continue;
            }
            visited[i] = true;
            if (!isClose(pixels[i], borderColor)) {
                continue;
            }
            pixels[i] = 0;
            int x = i % width;
            int y = i / width;
            if (x > 0) queue.add(i - 1);
            if (x < width - 1) queue.add(i + 1);
            if (y > 0) queue.add(i - width);
            if (y < height - 1) queue.add(i + width);
        }
        result.setRGB(0, 0, width, height, pixels, 0, width);
        return result;
    }

    static boolean isClose(int color, int other) {
        return Math.abs(((color >> 16) & 0xff) - ((other >> 16) & 0xff))
                + Math.abs(((color >> 8) & 0xff) - ((other >> 8) & 0xff))
                + Math.abs((color & 0xff) - (other & 0xff)) <= TOLERANCE;
    }
}
