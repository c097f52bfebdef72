package com.rallera.over.resources;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads a font's family name from the 'name' table of a TrueType or OpenType file.
 */
public class AndroidFontDecoder {
	private static final int NAME_FAMILY = 1;

	/**
	 * Returns null when the file can't be read or holds no name table.
	 */
	public String getFontName(String path) {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			// Any other leading version value is not read as a font.
			int version = file.readInt();
			if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) {
				return null;
			}
			int tableCount = file.readUnsignedShort();
			// This skips the rest of the 12-byte header. Table records are 16 bytes each, so
			// record i starts at byte 12 + 16 × i.
			file.skipBytes(6);
			for (int i = 0; i < tableCount; i++) {
				byte[] tag = new byte[4];
				file.readFully(tag);
				file.skipBytes(4);
				// The offset is unsigned 32-bit. Masking it into a long keeps values of 2^31 and
				// above positive.
				long offset = file.readInt() & 0xffffffffL;
				file.skipBytes(4);
				if ("name".equals(new String(tag, StandardCharsets.US_ASCII))) {
					return readName(file, offset);
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	private String readName(RandomAccessFile file, long tableOffset) throws IOException {
		// The name header is 6 bytes and records are 12 bytes each, so record 2 starts at
		// tableOffset + 30.
		file.seek(tableOffset + 2);
		int count = file.readUnsignedShort();
		int stringOffset = file.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			file.seek(tableOffset + 6 + i * 12L);
			int platform = file.readUnsignedShort();
			file.skipBytes(4);
			int nameId = file.readUnsignedShort();
			int length = file.readUnsignedShort();
			int offset = file.readUnsignedShort();
			// The first family-name record wins, whatever its platform.
			if (nameId != NAME_FAMILY) {
				continue;
			}
			byte[] bytes = new byte[length];
			file.seek(tableOffset + stringOffset + offset);
			file.readFully(bytes);
			// Windows and Unicode names are UTF-16BE; Macintosh names are single bytes.
			return platform == 1 ? new String(bytes, StandardCharsets.ISO_8859_1)
					: new String(bytes, StandardCharsets.UTF_16BE);
		}
		return null;
	}
}
