/*
 * Stand-in for the upload server that FileUploader posts to, which can't be had here.
 * Run: java stubs/UploadServer.java PORT
 * It listens on 127.0.0.1, splits each multipart/form-data POST at the boundary its Content-Type
 * names (RFC 2046: each delimiter follows a CRLF) and answers 200 with a line per part giving its
 * name, filename and byte count, or 400 for a body that it cannot split.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", UploadServer::handle);
        server.start();
        System.out.println("UploadServer listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher boundary = BOUNDARY.matcher(type);
        String parts = null;
        if ("POST".equals(exchange.getRequestMethod())
                && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            parts = split(new String(body, StandardCharsets.ISO_8859_1), boundary.group(1).trim());
        }
        byte[] reply = (parts == null ? "cannot split this body at its boundary\n" : parts).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(parts == null ? 400 : 200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** A line per part, or null when the body has no parts or no closing delimiter. */
    private static String split(String body, String boundary) {
        String delimiter = "\r\n--" + boundary;
        // The first delimiter may open the body without a CRLF before it.
        String text = "\r\n" + body;
        StringBuilder parts = new StringBuilder();
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int after = at + delimiter.length();
            if (text.startsWith("--", after)) {
                return parts.length() == 0 ? null : parts.toString();
            }
            // Transport padding may follow a delimiter up to its CRLF; the headers end at a blank line.
            int headersStart = text.indexOf("\r\n", after);
            int headersEnd = headersStart < 0 ? -1 : text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf(delimiter, after);
            if (headersEnd < 0 || next < 0 || headersEnd + 4 > next) {
                return null;
            }
            String headers = text.substring(headersStart, headersEnd);
            parts.append("part name=").append(group(NAME, headers))
                    .append(" filename=").append(group(FILENAME, headers))
                    .append(" bytes=").append(next - headersEnd - 4).append('\n');
            at = next;
        }
        return null;
    }

    private static String group(Pattern pattern, String headers) {
        Matcher matcher = pattern.matcher(headers);
        return matcher.find() ? matcher.group(1) : "-";
    }
}
