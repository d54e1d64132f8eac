// Part of the backend stand-in: posts, their photos, comments and likes (/PigStyTalk/...).
package backend;

public class PostApi {

	private final BackendServer server;

	PostApi(final BackendServer server) {
		this.server = server;
	}
}
