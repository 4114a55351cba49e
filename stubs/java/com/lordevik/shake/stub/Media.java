// Part of the game server's stand-in: makes the files its answers link to, in code: solid
// placeholder PNGs, a silent WAV and note files in the format BSGameTab.loadFile reads.
package com.lordevik.shake.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
	private Media() {
	}

	/** One solid colour (RRGGBB) filling w x h, as an RGB PNG. */
	static byte[] png(int w, int h, String color) throws IOException {
		int rgb = Integer.parseInt(color, 16);
		byte[] row = new byte[1 + w * 3]; // filter byte 0, then the pixels
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) z.write(row);
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Silence: 8 kHz, 8-bit mono PCM. */
	static byte[] wav(int seconds) {
		int n = 8000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		while (b.hasRemaining()) b.put((byte) 0x80);
		return b.array();
	}

	/**
	 * A note file: "BOOMSHAKE" and one skipped byte, then little-endian int type (1 tap, 2 wheel),
	 * version, release, float seconds, count, difficulty, then per note int noteType, float start,
	 * float end, int 1 and one block {int noteCount, float start, float end, float duration}.
	 * Each note of the description is [noteType, noteCount, start, end].
	 */
	static byte[] notes(int type, int release, double seconds, int difficulty, List<?> chart) {
		List<List<?>> notes = new ArrayList<List<?>>();
		for (Object o : chart) notes.add((List<?>) o);
		notes.sort((a, b) -> Double.compare(num(a.get(2)), num(b.get(2))));
		ByteBuffer b = ByteBuffer.allocate(34 + notes.size() * 32).order(ByteOrder.LITTLE_ENDIAN);
		b.put("BOOMSHAKE".getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
		b.putInt(type).putInt(1).putInt(release).putFloat((float) seconds).putInt(notes.size()).putInt(difficulty);
		for (List<?> n : notes) {
			float start = (float) num(n.get(2)), end = (float) num(n.get(3));
			b.putInt((int) num(n.get(0))).putFloat(start).putFloat(end).putInt(1);
			b.putInt((int) num(n.get(1))).putFloat(start).putFloat(end).putFloat(end - start);
		}
		return b.array();
	}

	static double num(Object o) {
		return ((Number) o).doubleValue();
	}
}
