package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes its fields to a stream and reads them back in the same order. ObjectUtil
 * stores such objects by class name, so each one needs a public no-argument constructor.
 */
public interface Persistable {

	/**
	 * Writes the fields of this object.
	 */
	void write(DataOutputStream os) throws IOException;

	/**
	 * Reads the fields back in the order that write emitted them.
	 */
	void read(DataInputStream is) throws IOException;
}
