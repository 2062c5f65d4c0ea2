package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one JSON value from a UTF-8 stream. Strings come back as String, numbers as TextPart
 * holding their literal text, true/false as Boolean, null as null, arrays as JsonArray and objects
 * as JsonObject. Reading stops right after the value, so a stream that stays open is not waited
 * on. Malformed input throws IOException.
 */
public class JsonParser {
	private InputStream in;
	/**
	 * The character read ahead, -1 at end of stream, -2 when none is held.
	 */
	private int peeked = -2;
	/**
	 * The second half of a decoded surrogate pair, or -1.
	 */
	private int lowSurrogate = -1;

	/**
	 * Parses the value at the start of the stream (after any white space).
	 */
	public Object parse(InputStream in) throws IOException {
		this.in = in;
		this.peeked = -2;
		this.lowSurrogate = -1;
		Object value = readValue();
		this.in = null;
		return value;
	}

	private Object readValue() throws IOException {
		int c = skipSpace();
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			expectWord("rue");
			return new Boolean(true);
		case 'f':
			expectWord("alse");
			return new Boolean(false);
		case 'n':
			expectWord("ull");
			return null;
		case -1:
			throw new IOException("JSON: unexpected end of input");
		default:
			if ('-' == c || (c >= '0' && c <= '9')) {
				return readNumber(c);
			}
			throw new IOException("JSON: unexpected character '" + (char) c + "'");
		}
	}

	private JsonObject readObject() throws IOException {
		JsonObject object = new JsonObject();
		int c = skipSpace();
		if ('}' == c) {
			return object;
		}
		while (true) {
			if ('"' != c) {
				throw new IOException("JSON: member name expected");
			}
			String key = readString();
			if (':' != skipSpace()) {
				throw new IOException("JSON: ':' expected");
			}
			object.put(key, readValue());
			c = skipSpace();
			if ('}' == c) {
				return object;
			}
			if (',' != c) {
				throw new IOException("JSON: ',' or '}' expected");
			}
			c = skipSpace();
		}
	}

	private JsonArray readArray() throws IOException {
		JsonArray array = new JsonArray();
		if (']' == peekSpace()) {
			read();
			return array;
		}
		while (true) {
			array.add(readValue());
			int c = skipSpace();
			if (']' == c) {
				return array;
			}
			if (',' != c) {
				throw new IOException("JSON: ',' or ']' expected");
			}
		}
	}

	/**
	 * Reads the rest of a string whose opening quote has been read.
	 */
	private String readString() throws IOException {
		StringBuffer buffer = new StringBuffer();
		while (true) {
			int c = read();
			if (-1 == c) {
				throw new IOException("JSON: unterminated string");
			}
			if ('"' == c) {
				return buffer.toString();
			}
			if ('\\' != c) {
				buffer.append((char) c);
				continue;
			}
			c = read();
			switch (c) {
			case '"':
			case '\\':
			case '/':
				buffer.append((char) c);
				break;
			case 'b':
				buffer.append('\b');
				break;
			case 'f':
				buffer.append('\f');
				break;
			case 'n':
				buffer.append('\n');
				break;
			case 'r':
				buffer.append('\r');
				break;
			case 't':
				buffer.append('\t');
				break;
			case 'u':
				int code = 0;
				for (int i = 0; i < 4; i++) {
					int digit = Character.digit((char) read(), 16);
					if (digit < 0) {
						throw new IOException("JSON: bad \\u escape");
					}
					code = code * 16 + digit;
				}
				buffer.append((char) code);
				break;
			default:
				throw new IOException("JSON: bad escape");
			}
		}
	}

	/**
	 * Reads a number whose first character is first, keeping its text as written.
	 */
	private TextPart readNumber(int first) throws IOException {
		StringBuffer buffer = new StringBuffer();
		buffer.append((char) first);
		while (true) {
			int c = peek();
			if ((c >= '0' && c <= '9') || '.' == c || 'e' == c || 'E' == c || '+' == c || '-' == c) {
				buffer.append((char) read());
			} else {
				break;
			}
		}
		String text = buffer.toString();
		char last = text.charAt(text.length() - 1);
		if (last < '0' || last > '9') {
			throw new IOException("JSON: bad number " + text);
		}
		return new TextPart(text);
	}

	private void expectWord(String rest) throws IOException {
		for (int i = 0; i < rest.length(); i++) {
			if (read() != rest.charAt(i)) {
				throw new IOException("JSON: bad literal");
			}
		}
	}

	/**
	 * Skips white space and returns the next character, consuming it.
	 */
	private int skipSpace() throws IOException {
		int c = peekSpace();
		read();
		return c;
	}

	/**
	 * Skips white space and returns the next character without consuming it.
	 */
	private int peekSpace() throws IOException {
		int c = peek();
		while (' ' == c || '\t' == c || '\n' == c || '\r' == c) {
			read();
			c = peek();
		}
		return c;
	}

	private int peek() throws IOException {
		if (-2 == this.peeked) {
			this.peeked = decode();
		}
		return this.peeked;
	}

	private int read() throws IOException {
		int c = peek();
		if (-1 != c) {
			this.peeked = -2;
		}
		return c;
	}

	/**
	 * Decodes one UTF-16 unit from the UTF-8 stream. A character beyond the BMP is given as its
	 * high surrogate here, and its low surrogate is held for the next call.
	 */
	private int decode() throws IOException {
		if (-1 != this.lowSurrogate) {
			int c = this.lowSurrogate;
			this.lowSurrogate = -1;
			return c;
		}
		int b = this.in.read();
		if (b < 0x80) {
			return b; // ASCII or -1
		}
		int extra;
		int code;
		if (b >= 0xF0) {
			extra = 3;
			code = b & 0x07;
		} else if (b >= 0xE0) {
			extra = 2;
			code = b & 0x0F;
		} else if (b >= 0xC0) {
			extra = 1;
			code = b & 0x1F;
		} else {
			throw new IOException("JSON: bad UTF-8");
		}
		for (int i = 0; i < extra; i++) {
			int next = this.in.read();
			if ((next & 0xC0) != 0x80) {
				throw new IOException("JSON: bad UTF-8");
			}
			code = (code << 6) | (next & 0x3F);
		}
		if (code >= 0x10000) {
			code -= 0x10000;
			this.lowSurrogate = 0xDC00 | (code & 0x3FF);
			return 0xD800 | (code >> 10);
		}
		return code;
	}
}
