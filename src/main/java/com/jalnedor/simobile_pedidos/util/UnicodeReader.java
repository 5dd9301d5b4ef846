/*
 * Wraps a byte stream as a character Reader whose charset comes from a leading byte-order mark,
 * falling back to a caller-given charset or the platform default. Every constructor ends in init,
 * which reads ahead, drops the mark, pushes the rest back and builds the one InputStreamReader
 * that read and close delegate to.
 */
package com.jalnedor.simobile_pedidos.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class UnicodeReader extends Reader {
    /**
     * Length of the longest mark tested (the four-byte UTF-32 ones) and also the pushback
     * capacity, so every byte read ahead can be returned.
     */
    private static final int   BOM_SIZE = 4;
    private              String            encoding    = null;
    private              InputStreamReader internalIn  = null;

    public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
        init(in, defaultEncoding);
    }
    
    public UnicodeReader(String filename) throws IOException, 
		FileNotFoundException, SecurityException {
		this(new File(filename));
    }

    public UnicodeReader(File file) throws IOException, FileNotFoundException, 
		SecurityException {
		this(new FileInputStream(file));
    }
    
    public UnicodeReader(File file, String defaultEncoding) 
		throws IOException, FileNotFoundException, SecurityException {
        this(new FileInputStream(file), defaultEncoding);
    }
    
    public UnicodeReader(InputStream in) throws IOException {
        this(in, null);
    }

    public void close() throws IOException {
        // Closing the decoder also closes the pushback stream and the stream under it, including
        // the FileInputStream opened by the File and filename constructors.
        internalIn.close();
    }
    
    public String getEncoding() {
        return(encoding);
    }
    
    protected void init(InputStream in, String defaultEncoding) 
			throws IOException {
        PushbackInputStream pushbackStream = new PushbackInputStream(in, BOM_SIZE);
        byte[]              bom            = new byte[BOM_SIZE];
        int                 unread;
        int                 n;
        
        n      = pushbackStream.read(bom, 0, bom.length);

        // Read ahead four bytes and check for BOM marks.
        if (bom[0] == 0x00 && bom[1] == 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
            encoding = "UTF-32BE";
            unread   = n - 4;
        }
        else if (n == 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0x00 && bom[3] == 0x00) {
            // Tested ahead of the UTF-16LE branch because FF FE 00 00 starts with FF FE; the n ==
            // 4 test makes sure all four bytes were really read.
            encoding = "UTF-32LE";
            unread   = n - 4;
        }
        else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            encoding = "UTF-8";
            // Example: EF BB BF 41 with n = 4 gives unread = 1, so only 41 is pushed back and the
            // mark is dropped; an empty stream gives n = -1 and nothing is pushed.
            unread   = n - 3;
        }
        else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            encoding = "UTF-16BE";
            unread   = n - 2;
        }
        else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
                encoding = "UTF-16LE";
                unread   = n - 2;
        } else {
            // Unicode BOM mark not found, unread all bytes read.
            encoding = defaultEncoding;
            unread   = n;
        }
        if (unread > 0) {
            // Pushes back only the bytes after the mark, taken from offset n - unread, so decoding
            // starts at the first content byte.
            pushbackStream.unread(bom, (n - unread), unread);
        } else if (unread < -1) {
            pushbackStream.unread(bom, 0, 0);
        }
        // Use detected or given encoding, else the platform default
        if (encoding == null) {
            internalIn = new InputStreamReader(pushbackStream);
            // Stores the name the default-charset reader reports, so getEncoding gives a name
            // instead of null.
            encoding   = internalIn.getEncoding();
        } else {
            internalIn = new InputStreamReader(pushbackStream, encoding);
        }
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
		return(internalIn.read(cbuf, off, len));
    }
}
