package com.prironix.commons.sys.utils.windows;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public final class RegistryWrapper {

    private RegistryWrapper() {
        //private constructor for utility class
    }

    public static final String getValue(String strLocation, String strKey) throws IOException {
        String strValue = null;

        ProcessBuilder pBuilder = new ProcessBuilder("reg", "query", strLocation + "\\", "/v", strKey);
        Process process = pBuilder.start();
        try (InputStream is = process.getInputStream()) {
            // Output is drained on its own thread so a full pipe buffer cannot block the child
            // process before waitFor returns.
            StreamReaderThread reader = new StreamReaderThread(is);
            reader.start();

            // Process stops here until program exits.
            process.waitFor();

            // Wait for reader to finish.
            reader.join();

            // Retrieve output.
            String result = reader.getResult();
            // The output of reg query puts the type token between the value name and the data, so
            // the part after the first REG_SZ or REG_DWORD is the data.
            String[] resultParts = result.split("REG_SZ|REG_DWORD");

            // If the query prints no such type token (a missing value, or a value of another
            // type), resultParts has one element and the value is null.
            if (resultParts.length > 1) {
                strValue = resultParts[1].trim();
            }

        } catch (InterruptedException ex) {
            // An interrupted wait yields null rather than a partial value, and keeps the thread's
            // interrupt status for the caller.
            strValue = null;
            Thread.currentThread().interrupt();
        } finally {
            // Ends the child if it still runs and closes its streams.
            process.destroy();
        }

        return strValue;
    }

    private static class StreamReaderThread extends Thread {

        private final InputStream m_InputStream;
        private StringWriter m_StringWriter;

        public StreamReaderThread(InputStream is) {
            m_InputStream = is;
            m_StringWriter = new StringWriter();
        }

        @Override
        public void run() {
            int c;
            try {
                while ((c = m_InputStream.read()) != -1) {
                    m_StringWriter.write(c);
                }
            } catch (IOException e) {
                // A read failure discards what was read so far, so getResult returns an empty
                // string.
                m_StringWriter = new StringWriter();
            }
        }

        public String getResult() {
            return m_StringWriter.toString();
        }
    }

}
