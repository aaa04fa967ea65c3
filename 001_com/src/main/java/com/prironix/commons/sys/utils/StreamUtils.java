/*
 * Copies one stream into another through a 2048-byte buffer, and builds on that copy to read the
 * current entry of a zip stream fully into memory and return it as a byte-array stream.
 */
package com.prironix.commons.sys.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * Util class for reading streams
 */
public class StreamUtils {

	public static final int BUFFER_MAXSIZE = 2048;

	/**
	 * Writes input stream to output stream.
	 * 
	 * @param inStream
	 * @param outStream
	 * @throws IOException
	 */
	public static void writeInputStreamToOutputStream(InputStream inStream, OutputStream outStream) throws IOException {		
	    byte[] buffer = new byte[BUFFER_MAXSIZE];
	    int iBytesRead = inStream.read(buffer, 0, BUFFER_MAXSIZE);
	    // Only -1, end of stream, ends the loop; a read of 0 bytes just loops again, and neither
	    // stream is closed here.
	    while( -1 != iBytesRead ) {
	    	outStream.write(buffer, 0, iBytesRead);
	        iBytesRead = inStream.read(buffer, 0, BUFFER_MAXSIZE);	    	
	    }
	}

	public static InputStream convertZipInputStreamToInputStream(ZipInputStream zipInStream) throws IOException {
		try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
			writeInputStreamToOutputStream(zipInStream, outStream);
			outStream.flush();
			return new ByteArrayInputStream(outStream.toByteArray());
		}
	}
	
}
