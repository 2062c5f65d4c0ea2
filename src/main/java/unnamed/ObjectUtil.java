package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes and reads object trees made of Persistable objects, Vectors (nested to any depth),
 * Strings and null. Each value starts with a tag byte; a Persistable is stored by class name and
 * recreated with Class.forName(name).newInstance(), so its class needs a public no-argument
 * constructor.
 */
public final class ObjectUtil {
	private static final byte TAG_NULL = 0;
	private static final byte TAG_STRING = 1;
	private static final byte TAG_VECTOR = 2;
	private static final byte TAG_PERSISTABLE = 3;

	private ObjectUtil() {
	}

	/**
	 * Writes o; any other kind of object throws IOException.
	 */
	public static void writeObject(Object o, DataOutputStream os) throws IOException {
		if (null == o) {
			os.writeByte(TAG_NULL);
		} else if (o instanceof String) {
			os.writeByte(TAG_STRING);
			DataUtil.writeString((String) o, os);
		} else if (o instanceof Vector) {
			Vector v = (Vector) o;
			os.writeByte(TAG_VECTOR);
			os.writeInt(v.size());
			for (int i = 0; i < v.size(); i++) {
				writeObject(v.elementAt(i), os);
			}
		} else if (o instanceof Persistable) {
			os.writeByte(TAG_PERSISTABLE);
			DataUtil.writeString(o.getClass().getName(), os);
			((Persistable) o).write(os);
		} else {
			throw new IOException("Cannot store " + o.getClass().getName());
		}
	}

	/**
	 * Reads one value written by writeObject.
	 */
	public static Object readObject(DataInputStream is) throws IOException {
		byte tag = is.readByte();
		switch (tag) {
		case TAG_NULL:
			return null;
		case TAG_STRING:
			return DataUtil.readString(is);
		case TAG_VECTOR:
			int size = is.readInt();
			if (size < 0) {
				throw new IOException("Bad vector size " + size);
			}
			Vector v = new Vector(size);
			for (int i = 0; i < size; i++) {
				v.addElement(readObject(is));
			}
			return v;
		case TAG_PERSISTABLE:
			String className = DataUtil.readString(is);
			Persistable p;
			try {
				p = (Persistable) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IOException("Cannot create " + className + ": " + e);
			}
			p.read(is);
			return p;
		default:
			throw new IOException("Bad tag " + tag);
		}
	}
}
