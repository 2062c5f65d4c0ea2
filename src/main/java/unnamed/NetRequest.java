package unnamed;

/**
 * One request to the server, queued by RequestDispatcher. type selects the path (see
 * RequestDispatcher), params are the form fields, and payload is whatever the caller wants back
 * in requestDone or requestError; it is never sent.
 */
public class NetRequest {
	public final int type;
	public final ParamMap params;
	/**
	 * The file sent with the request, or null for a plain form post.
	 */
	public final FilePart filePart;
	public final Object payload;

	public NetRequest(int type, ParamMap params, Object payload) {
		this(type, params, null, payload);
	}

	public NetRequest(int type, ParamMap params, FilePart filePart, Object payload) {
		this.type = type;
		this.params = (null == params ? new ParamMap() : params);
		this.filePart = filePart;
		this.payload = payload;
	}
}
