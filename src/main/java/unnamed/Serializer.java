package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads the style values that styles keep in their streams. Each value is
 * preceded by a type byte, so null values survive the round trip.
 */
public final class Serializer {
	private static final int TYPE_NULL = 0;
	private static final int TYPE_DIMENSION = 1;

	private Serializer() {
		// static helpers only
	}

	/**
	 * Writes a value.
	 *
	 * @param value null or a {@link Dimension}
	 * @param out the stream to write to
	 * @throws IOException when writing fails or the value has no known type
	 */
	public static void writeObject(Object value, DataOutputStream out) throws IOException {
		if (value == null) {
			out.writeByte(TYPE_NULL);
		} else if (value instanceof Dimension) {
			Dimension dimension = (Dimension) value;
			out.writeByte(TYPE_DIMENSION);
			out.writeInt(dimension.getValue());
			out.writeBoolean(dimension.isPercent());
		} else {
			throw new IOException("cannot write " + value.getClass().getName());
		}
	}

	/**
	 * Reads a value that {@link #writeObject} wrote.
	 *
	 * @param in the stream to read from
	 * @return the value, or null
	 * @throws IOException when reading fails or the type byte is unknown
	 */
	public static Object readObject(DataInputStream in) throws IOException {
		int type = in.readByte();
		switch (type) {
		case TYPE_NULL:
			return null;
		case TYPE_DIMENSION:
			int value = in.readInt();
			return new Dimension(value, in.readBoolean());
		default:
			throw new IOException("unknown type " + type);
		}
	}
}
