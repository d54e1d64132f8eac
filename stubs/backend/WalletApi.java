// Part of the backend stand-in: wallets, pay passwords, trade records and payments (/Wallet/..., /Common/RequestPayParams).
package backend;

import org.json.JSONObject;

public class WalletApi {

	private final BackendServer server;

	WalletApi(final BackendServer server) {
		this.server = server;
		server.route("Wallet/getWalletTradeTypes", call -> BackendServer.ok(new JSONObject().put("tradeType", server.seedArray("tradeTypes"))));
	}
}
