/*
 * Posts file contents to the URL given at construction as HTTP multipart/form-data bodies built by
 * hand. sendFile and postFileStream stream bytes from fileStream, which upload sets just before
 * calling postFileStream; sendMappingFile reads a text file by path instead. All three sending
 * methods open their connection through NBSInstrumentation.openConnection and print progress and
 * server replies to standard output rather than returning them.
 */
package com.networkbench.agent.compile.classscan;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileUploader implements Runnable {
    String title;
    String description;
    byte[] payload;
    URL url;
    FileInputStream fileStream = null;
    String label;


    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    public static final String BOUNDARY = "exampleboundary7816510d1hq";
    public static final String BOUNDARY_LINE = "--" + BOUNDARY + "\r\n";

    /**
     * A malformed URL is printed, not thrown; since the assignments follow the parse, url, title
     * and description then all stay null.
     */
    FileUploader(String url, String title, String description) {
        try {
            this.url = new URL(url);
            this.title = title;
            this.description = description;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the stream for postFileStream to read. An IOException from the post is printed rather
     * than thrown, and postFileStream does not close the stream.
     */
    void upload(FileInputStream is) {
        this.fileStream = is;

        try {
            postFileStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Needs fileStream set first. Writes title and description as form fields, then the file part,
     * and ends with the "--boundary--" delimiter; IO errors are printed, not thrown.
     */
    void sendFile() {
        HttpURLConnection conn;
        DataOutputStream dos;

        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024 * 1;



        try {
            System.out.println("[NBSAgent.info] Starting Http File Sending to URL");
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(METHOD_POST);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(conn.getOutputStream());

            // title
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"title\"" + "\r\n");
            dos.writeBytes("\r\n");
            // writeBytes writes only the low byte of each char, one byte per character.
            dos.writeBytes(title);
            dos.writeBytes("\r\n");

            // description
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"description\"" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes(description);
            dos.writeBytes("\r\n");


            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename="
                    + "\"" + "ovicam_temp_vid.mp4" + "\"" + "\r\n");
            dos.writeBytes("\r\n");
            System.out.println("[NBSAgent.info] Headers are written");
            // file

            bufferSize = Math.min(fileStream.available(), maxBufferSize);
            buffer = new byte[bufferSize];


            bytesRead = fileStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileStream.available(), maxBufferSize);
                bytesRead = fileStream.read(buffer, 0, bufferSize);
            }

            dos.writeBytes("\r\n");
            dos.writeBytes("--" + boundary + "--" + "\r\n");


            fileStream.close();

            dos.flush();


            // getResponseCode sends the request and waits for the status; the body read below is
            // collected, but only the code is printed.
            int serverResponseCode = conn.getResponseCode();

            System.out.println("[NBSAgent.info] File Sent, Response: " + serverResponseCode);


            InputStream is = conn.getInputStream();

            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            is.close();
            System.out.println("[NBSAgent.info] Response");
            dos.close();
        } catch (MalformedURLException e) {
            System.out.println("[NBSAgent.info] URL error: " + e.getMessage());
        } catch (IOException e) {
            System.out.println("[NBSAgent.info] IO error: " + e.getMessage());
        }
    }


    @Override
    public void run() {
    }

    /**
     * Posts fileStream as a multipart body with the fixed BOUNDARY: a text field, a file part,
     * then the closing delimiter. The connect timeout is 5000 ms; fileStream must already be set
     * and is left open.
     */
    public void postFileStream() throws IOException {

        HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
        conn.addRequestProperty("cookie", "");
        conn.setConnectTimeout(5000);
        conn.setRequestMethod(METHOD_POST);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-type", "multipart/form-data;boundary=" + BOUNDARY);
        conn.connect();
        BufferedOutputStream dos = new BufferedOutputStream(conn.getOutputStream());
        StringBuilder formField = new StringBuilder();
        formField.append(BOUNDARY_LINE)
                .append("Content-Disposition:form-data;name=\"").append("test").append("\"\r\n\r\n")
                .append("filename")
                .append("\r\n");

        // getBytes uses the platform default charset for these header bytes.
        dos.write(formField.toString().getBytes());
        dos.write(BOUNDARY_LINE.getBytes());
        dos.write(("Content-Disposition:form-data;Content-Type:application/octet-stream;" +
                        "name=\"uploadfile0\"" +
                        ";filename=\"" + "filename" + "\"\r\n\r\n")
                        .getBytes());


        // file

        int buffSize = Math.min(fileStream.available(), 1024);
        byte[] buffer = new byte[buffSize];


        int bytesRead = fileStream.read(buffer, 0, buffSize);
        while (bytesRead > 0) {
            dos.write(buffer, 0, bytesRead);
            buffSize = Math.min(fileStream.available(), 1024);
            bytesRead = fileStream.read(buffer, 0, buffSize);
        }
        dos.write("\r\n".getBytes());
        // BOUNDARY_LINE without its trailing CRLF, plus "--\r\n", forms the closing delimiter "--"
        // + BOUNDARY + "--\r\n".
        dos.write((BOUNDARY_LINE.substring(0, BOUNDARY_LINE.length() - 2) + "--\r\n").getBytes());

        dos.flush();

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String s;
        StringBuilder response = new StringBuilder();
        // Lines are appended with no separator and the running text is printed after each line, so
        // every print shows everything read so far.
        while ((s = br.readLine()) != null) {
            response.append(s);
            System.out.println("[NBSAgent.info] response: " + response.toString());
        }
        br.close();


        dos.close();
    }


    /**
     * Uploads the text file at filePath as a multipart POST with one text field and one file part.
     * The connection must be an HttpURLConnection, since it is cast to read the status. The file
     * is read as UTF-8 line by line and each line is re-sent ending in CRLF.
     */
    public void sendMappingFile(String filePath) throws MalformedURLException, IOException {
        System.out.println("[NBSAgent.info] send mapping file");
        PrintWriter out = null;
        File uploadFile = new File(filePath);

        // The boundary is the current time in hex, so 255 ms gives "ff", and it changes between
        // calls.
        String boundary = Long.toHexString(System.currentTimeMillis());
        String CRLF = "\r\n";
        String charset = "UTF-8";
        URLConnection connection = NBSInstrumentation.openConnection(url.openConnection());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);


        try {
            // println ends each line with CRLF, whatever the host's line separator, as
            // multipart/form-data delimiters need.
            out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), charset)) {
                @Override
                public void println() {
                    write(CRLF);
                }
            };

            out.println("--" + boundary);
            out.println("Content-Disposition: form-data; name=\"" + "paramToSend" + "\"");
            out.println("Content-Type: text/plain; charset=" + charset);
            out.println();

            out.println("fubar");

            out.println("--" + boundary);
            out.println("Content-Disposition: form-data; name=\"" + "fileToUpload" + "\"; filename=\"" + "file.txt" + "\"");
            out.println("Content-Type: text/plain; charset=" +charset);
            out.println();


            BufferedReader rd = null;
            String line;

            try {
                rd = new BufferedReader(new InputStreamReader(new FileInputStream(uploadFile), charset));
                while ((line = rd.readLine()) != null) {
                    out.println(line);
                }

            } finally {
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            out.println("--" + boundary + "--");
            out.flush();
        } finally {
            // Closing the writer also closes the request stream, so the body is complete before
            // getResponseCode reads the reply.
            if (out != null) out.close();
        }

        HttpURLConnection httpConn = (HttpURLConnection) connection;
        int responseCode = httpConn.getResponseCode();


        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String s;
        StringBuilder response = new StringBuilder();
        while ((s = br.readLine()) != null) {
            response.append(s);
            System.out.println("[NBSAgent.info] response: " + response.toString());
        }
        br.close();

        // The status is printed after the body, as a bare number.
        System.out.println(responseCode);
    }
}
