// Stand-in server part: the newsletter subscriptions under /services/subscription/v1/, an app's e-mails kept in memory.
package com.dormerex.stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SubscriptionHandler extends ServiceHandler {

	/** Package name → the e-mails subscribed to that app's newsletter. */
	private final Map<String, Set<String>> mSubscribers = new HashMap<String, Set<String>>();

	SubscriptionHandler(Store store) {
		super(store, 3);
	}

	@Override
	protected Reply answer(Call c) {
		String email = c.q("email");
		if (email == null || c.path.length != 1) {
			return Reply.status(400);
		}
		Set<String> emails = mSubscribers.computeIfAbsent(c.q("pname"), k -> new HashSet<String>());
		if (c.is("GET", 1) && c.seg(0).equals("subscriptions")) {
			return Reply.of(emails.contains(email));
		}
		if (c.is("POST", 1) && c.seg(0).equals("subscriptions")) {
			emails.add(email);
			return Reply.status(200);
		}
		if (c.is("POST", 1) && c.seg(0).equals("unsubscriptions")) {
			return Reply.status(emails.remove(email) ? 200 : 404);
		}
		return null;
	}
}
