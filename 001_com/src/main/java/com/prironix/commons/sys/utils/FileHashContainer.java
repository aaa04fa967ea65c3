/*
 * Remembers an MD5 hash of a file's content, so later calls to hasFileContentChanged can tell
 * whether the file was modified since the hash was taken or supplied.
 */
package com.prironix.commons.sys.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FileHashContainer {

    // a hash over the file content
    private byte[] m_hash;
    private final File m_file;
    public static final String DIGEST_ALGORITHM = "MD5"; // 128 bits

    public FileHashContainer(File f) throws IOException {
        this(f, null);
    }

    /**
     * Throws IllegalArgumentException for a null, missing or directory path. A supplied hash is
     * kept as given and not checked against the file; the hash is computed now only when it is
     * null.
     */
    public FileHashContainer(File f, byte[] hash) throws IOException {
        if (f == null || f.isDirectory() || !f.exists()) {
            throw new IllegalArgumentException("The file may not be null or a directory and must exist.");
        }
        m_file = f;
        if (hash != null) {
            m_hash = hash;
        } else {
            m_hash = calculateHash(m_file);
        }
    }

    private byte[] calculateHash(File f) throws IOException {
        return FileUtils.calculateMD5Digest(m_file);
    }

    public File getFile() {
        return m_file;
    }

    public byte[] getHash() {
        return m_hash;
    }

    /**
     * Recomputes the hash from disk on each call and compares it byte by byte with the stored one;
     * the stored hash is not updated.
     */
    public boolean hasFileContentChanged() throws IOException {
        return !Arrays.equals(calculateHash(m_file), m_hash);
    }
}
