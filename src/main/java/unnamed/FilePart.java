package unnamed;

/**
 * A file sent with a request as one part of a multipart body.
 */
public class FilePart {
	/**
	 * The file name given in the part header.
	 */
	public final String fileName;
	/**
	 * The form field name of the part.
	 */
	public final String name;
	public final String mimeType;
	public final byte[] data;

	public FilePart(String fileName, String name, String mimeType, byte[] data) {
		this.fileName = fileName;
		this.name = name;
		this.mimeType = mimeType;
		this.data = data;
	}
}
