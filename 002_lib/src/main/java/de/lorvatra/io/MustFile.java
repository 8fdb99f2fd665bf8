package de.lorvatra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class MustFile extends File {
	private static final int SAMPLE_SIZE = 256 * 1024;

	public MustFile(String path) {
		super(path);
	}

	public MustFile(File file) {
		super(file.getPath());
	}

	/**
	 * Guesses which of the candidate charsets the file's text is written in: a UTF-16 byte order
	 * mark picks a UTF-16 candidate, text that is valid UTF-8 with multi-byte characters picks a
	 * UTF-8 candidate, and otherwise the candidate that decodes the most non-ASCII bytes to letters
	 * wins (the first one on a tie, and for pure ASCII). Unknown charset names are skipped.
	 */
	public String chooseSuitableCharset(String[] candidates) {
		byte[] sample = readSample();
		boolean utf16Bom = sample.length >= 2 && ((sample[0] == (byte) 0xFE && sample[1] == (byte) 0xFF)
				|| (sample[0] == (byte) 0xFF && sample[1] == (byte) 0xFE));
		boolean nonAscii = false;
		for (byte b : sample) {
			nonAscii |= b < 0;
		}
		String best = candidates.length > 0 ? candidates[0] : null;
		int bestScore = -1;
		for (String candidate : candidates) {
			Charset charset;
			try {
				charset = Charset.forName(candidate);
			} catch (IllegalArgumentException e) {
				continue;
			}
			String name = charset.name();
			boolean utf16 = name.startsWith("UTF-16");
			if (utf16Bom || utf16) {
				if (utf16Bom && utf16) {
					return candidate;
				}
				continue;
			}
			if (name.equals("UTF-8")) {
				if (nonAscii && isValidUtf8(sample)) {
					return candidate;
				}
				continue;
			}
			int score = letterScore(sample, charset);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	private byte[] readSample() {
		try (InputStream in = new FileInputStream(this)) {
			return in.readNBytes(SAMPLE_SIZE);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			return new byte[0];
		}
	}

	private static boolean isValidUtf8(byte[] sample) {
		// a multi-byte character may be cut at the end of the sample
		for (int cut = 0; cut <= 3 && cut <= sample.length; cut++) {
			try {
				StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(sample, 0, sample.length - cut));
				return true;
			} catch (CharacterCodingException e) {
				// try once more without the last byte
			}
		}
		return false;
	}

	private static int letterScore(byte[] sample, Charset charset) {
		int score = 0;
		String text = new String(sample, charset);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 127 && Character.isLetter(c)) {
				score++;
			}
		}
		return score;
	}

	public static boolean isImageExtension(String extension) {
		if (extension == null) {
			return false;
		}
		String ext = extension.substring(extension.lastIndexOf('.') + 1).toLowerCase();
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp");
	}
}
