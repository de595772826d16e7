/*
 * Wraps the standard GZIP stream so that the one-argument constructor compresses at maximum level,
 * while the other constructors pass flush mode and buffer size straight through at the default
 * level.
 */
package com.ixdetro.analysis;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class GZIPOutputStream extends java.util.zip.GZIPOutputStream {

	public GZIPOutputStream(OutputStream os) throws IOException {
		super(os);
		// def is the inherited Deflater; raising its level here, before any data is written,
		// applies the slowest, smallest compression to the whole stream.
		def.setLevel(Deflater.BEST_COMPRESSION);
	}
	
	public GZIPOutputStream(OutputStream os, boolean syncFlush)
			throws IOException {
		super(os, syncFlush);
	}

	public GZIPOutputStream(OutputStream os, int bufferSize)
			throws IOException {
		super(os, bufferSize);
	}
	public GZIPOutputStream(OutputStream os, int bufferSize, boolean syncFlush)
			throws IOException {
		super(os, bufferSize, syncFlush);
	}
	
	
}
