package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps one object tree (see ObjectUtil) per RMS record store, in the store's single record.
 */
public class ObjectStorage {

	/**
	 * Replaces what the store holds with o, creating the store when needed.
	 */
	public synchronized void save(Object o, String storeName) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(buffer);
		ObjectUtil.writeObject(o, os);
		os.flush();
		byte[] data = buffer.toByteArray();

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			int id = firstRecordId(store);
			if (-1 == id) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(id, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			throw new IOException("Cannot save " + storeName + ": " + e);
		} finally {
			close(store);
		}
	}

	/**
	 * Returns what the store holds, or null when the store or its record does not exist.
	 */
	public synchronized Object load(String storeName) throws IOException {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			int id = firstRecordId(store);
			if (-1 == id) {
				return null;
			}
			byte[] data = store.getRecord(id);
			if (null == data) {
				return null;
			}
			return ObjectUtil.readObject(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (RecordStoreNotFoundException e) {
			return null;
		} catch (RecordStoreException e) {
			throw new IOException("Cannot load " + storeName + ": " + e);
		} finally {
			close(store);
		}
	}

	/**
	 * Returns the id of the store's first record, or -1 when it has none.
	 */
	private static int firstRecordId(RecordStore store) throws RecordStoreException {
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		try {
			return records.hasNextElement() ? records.nextRecordId() : -1;
		} finally {
			records.destroy();
		}
	}

	private static void close(RecordStore store) {
		if (null != store) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				// already closed
			}
		}
	}
}
