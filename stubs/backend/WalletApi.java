// Part of the backend stand-in: wallets, pay passwords, trade records and payments (/Wallet/..., /Common/RequestPayParams).
package backend;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletApi {

	private final BackendServer server;

	WalletApi(final BackendServer server) {
		this.server = server;
		server.route("Wallet/getWalletTradeTypes", call -> BackendServer.ok(new JSONObject().put("tradeType", server.seedArray("tradeTypes"))));
	}

	/** Adds money to (amount > 0) or takes it from (amount < 0) a user's wallet, with a trade record of that type name. */
	public void trade(String userId, double amount, String tradeTypeName) throws JSONException {
	}
}
