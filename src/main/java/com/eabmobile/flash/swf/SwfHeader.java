package com.eabmobile.flash.swf;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** The stage size of a SWF file, from its header. */
public class SwfHeader {
	/** in pixels; 0 when unknown */
	public int width;
	public int height;

	/**
	 * Reads an uncompressed (FWS) or zlib compressed (CWS) SWF. Its stage is a RECT after the
	 * 8 byte header: 5 bits giving the field size n, then xMin, xMax, yMin, yMax of n bits each,
	 * in twips (1/20 pixel). Any other file gives 0 by 0.
	 */
	public static SwfHeader parse(String path) {
		SwfHeader header = new SwfHeader();
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			byte[] head = new byte[8];
			in.readFully(head);
			InputStream body;
			if (head[0] == 'F' && head[1] == 'W' && head[2] == 'S') {
				body = in;
			} else if (head[0] == 'C' && head[1] == 'W' && head[2] == 'S') {
				body = new InflaterInputStream(in);
			} else {
				return header;
			}
			byte[] rect = new byte[17];
			new DataInputStream(body).readFully(rect, 0, 1);
			int bits = (rect[0] & 0xff) >> 3;
			int bytes = (5 + 4 * bits + 7) / 8;
			new DataInputStream(body).readFully(rect, 1, bytes - 1);
			int[] fields = new int[4];
			for (int i = 0; i < 4; i++) {
				int value = 0;
				for (int b = 0; b < bits; b++) {
					int pos = 5 + i * bits + b;
					value = (value << 1) | ((rect[pos / 8] >> (7 - pos % 8)) & 1);
				}
				if (bits > 0 && (value & (1 << (bits - 1))) != 0) {
					value -= 1 << bits;
				}
				fields[i] = value;
			}
			header.width = (fields[1] - fields[0]) / 20;
			header.height = (fields[3] - fields[2]) / 20;
		} catch (IOException e) {
			header.width = 0;
			header.height = 0;
		}
		return header;
	}
}
