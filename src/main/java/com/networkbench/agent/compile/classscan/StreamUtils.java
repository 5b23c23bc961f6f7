package com.networkbench.agent.compile.classscan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies every byte of in to out; with close set, both streams are closed after.
     */
    public static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int read;
            // A read may return fewer bytes than asked for, and only the bytes read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Without close, the caller keeps both streams and must close them.
            if (close) {
                in.close();
                out.close();
            }
        }
    }
}
