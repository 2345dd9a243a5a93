// Stand-in (stubs/) for the game SDK's server, Config.WEB_DOMAIN (open.provider.example), on the paths that
// RequestConstant gives. Part of StubServer.
package stubs;

public class GameServer implements StubServer.Area {
	@Override
	public StubServer.Reply handle(StubServer.Request request) {
		return null;
	}
}
