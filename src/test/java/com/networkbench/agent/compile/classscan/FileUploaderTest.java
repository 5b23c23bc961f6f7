/*
 * Posts a 3000-byte file through each of FileUploader's three send methods to a local HttpServer
 * and compares the captured request byte for byte. The handler stores the last Content-Type and
 * body in fields, which each test reads after its call returns. Bodies are decoded as ISO-8859-1,
 * so every byte maps to one char and binary data compares exactly. The tests pin the different
 * multipart layouts, boundaries and part names each method writes.
 */
package com.networkbench.agent.compile.classscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUploaderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;
    private String contentType;
    private String body;
    private File file;
    private String data;
    private FileUploader uploader;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below when building the
        // upload URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            StreamUtils.copy(exchange.getRequestBody(), bytes, true);
            body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            // A response length of 3 matches the three bytes of ok plus a newline.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("ok\n".getBytes());
            exchange.close();
        });
        server.start();
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // Because 7 and 256 share no factor, the 3000 bytes cycle through all 256 values,
            // including CR, LF and non-ASCII bytes.
            bytes[i] = (byte) (i * 7);
        }
        file = temp.newFile("payload.bin");
        Files.write(file.toPath(), bytes);
        data = new String(bytes, StandardCharsets.ISO_8859_1);
        uploader = new FileUploader("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "Title", "About it");
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for exchanges to finish.
        server.stop(0);
    }

    @Test
    public void uploadPostsTheStreamAsMultipart() throws Exception {
        uploader.upload(new FileInputStream(file));
        // This header has no space after the semicolon, unlike the one sendMappingFile writes.
        assertEquals("multipart/form-data;boundary=" + FileUploader.BOUNDARY, contentType);
        String delimiter = "--" + FileUploader.BOUNDARY;
        assertEquals(delimiter + "\r\nContent-Disposition:form-data;name=\"test\"\r\n\r\nfilename\r\n"
                + delimiter + "\r\nContent-Disposition:form-data;Content-Type:application/octet-stream;"
                + "name=\"uploadfile0\";filename=\"filename\"\r\n\r\n" + data + "\r\n" + delimiter + "--\r\n", body);
    }

    @Test
    public void sendFilePostsTitleDescriptionAndFile() throws Exception {
        uploader.fileStream = new FileInputStream(file);
        uploader.sendFile();
        // sendFile uses the literal boundary *****, its own part names and a set filename.
        assertEquals("multipart/form-data;boundary=*****", contentType);
        assertEquals("--*****\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nTitle\r\n"
                + "--*****\r\nContent-Disposition: form-data; name=\"description\"\r\n\r\nAbout it\r\n"
                + "--*****\r\nContent-Disposition: form-data; name=\"uploadedfile\";filename=\"ovicam_temp_vid.mp4\"\r\n\r\n"
                + data + "\r\n--*****--\r\n", body);
    }

    @Test
    public void partialReadsSendOnlyTheBytesRead() throws Exception {
        uploader.upload(shortReads());
        // Even with reads capped at 100 bytes, all 3000 bytes must arrive in order and nothing
        // more.
        assertTrue(body.endsWith("\r\n\r\n" + data + "\r\n--" + FileUploader.BOUNDARY + "--\r\n"));
        uploader.fileStream = shortReads();
        uploader.sendFile();
        assertTrue(body.endsWith("\r\n\r\n" + data + "\r\n--*****--\r\n"));
    }

    // A stream may return fewer bytes than asked for.
    private FileInputStream shortReads() throws IOException {
        return new FileInputStream(file) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
    }

    @Test
    public void sendMappingFileDelimitsPartsWithCrlf() throws Exception {
        File mapping = temp.newFile("mapping.txt");
        // The file uses bare LF line ends, and the expected body has each of them as CRLF.
        Files.write(mapping.toPath(), "a.B -> x:\n    int c -> d\n".getBytes(StandardCharsets.UTF_8));
        uploader.sendMappingFile(mapping.getPath());
        // This boundary is not a known constant, so it is read from the header, which has a space
        // after the semicolon.
        String boundary = contentType.substring("multipart/form-data; boundary=".length());
        String textPart = "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"paramToSend\"" + textPart + "fubar\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"file.txt\""
                + textPart + "a.B -> x:\r\n    int c -> d\r\n--" + boundary + "--\r\n", body);
    }
}
