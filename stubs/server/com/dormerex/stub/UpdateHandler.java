// Stand-in for the update server: answers the update check (cmd=Multi) from the table in stubs/updates.json.
package com.dormerex.stub;

import com.dormerex.services.update.MoboSecurityUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table maps a package name to the update it is offered, in the update protocol's own fields
 * (UpdateToVersionCode, ForceUpdate, Expired, ShowModel, Frequency, texts). The system property
 * stub.updates names another table file.
 */
final class UpdateHandler extends ServiceHandler {

	UpdateHandler(Store store) {
		super(store, 2);
	}

	@Override
	protected Reply answer(Call call) throws JSONException {
		try {
			// sig holds the app's "key=value" pairs joined by '*', encrypted under the command name.
			Map<String, String> app = new HashMap<String, String>();
			for (String pair : MoboSecurityUtil.decrypt(call.q("sig"), call.q("cmd")).split("\\*")) {
				String[] kv = pair.split("=", 2);
				app.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String table = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.updates", "stubs/updates.json"))), StandardCharsets.UTF_8);
			JSONObject update = new JSONObject(table).optJSONObject(app.get("pn"));
			long key = new SecureRandom().nextLong();
			String config = "";
			if (update != null && Integer.parseInt(app.get("vn")) < update.getInt("UpdateToVersionCode")) {
				// Encrypted for this device: the client decrypts with its own did and the key.
				update.put("PackageName", app.get("pn"));
				config = MoboSecurityUtil.encrypt(new JSONArray().put(update).toString(), key, app.get("did"));
			}
			return Reply.of(new JSONObject().put("update_config", config).put("key", key));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
