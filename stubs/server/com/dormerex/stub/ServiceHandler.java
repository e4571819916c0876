// Stand-in server part: base of the stand-in's service handlers; reads a call, answers it from the store.
package com.dormerex.stub;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ServiceHandler extends Handler.Abstract {

	protected final Store store;
	/** Path segments of the service's prefix, e.g. 3 for /services/tapler/v1/. */
	private final int mDepth;

	ServiceHandler(Store store, int depth) {
		this.store = store;
		mDepth = depth;
	}

	/** Answers one call while holding the store; null is 404. */
	protected abstract Reply answer(Call call) throws JSONException;

	@Override
	public boolean handle(Request request, Response response, Callback callback) throws Exception {
		Call call = new Call(request, mDepth);
		Reply reply;
		try {
			synchronized (store) {
				reply = answer(call);
			}
		} catch (JSONException | NumberFormatException e) {
			reply = Reply.status(400);
		}
		if (reply == null) {
			reply = Reply.status(404);
		}
		response.setStatus(reply.status);
		response.getHeaders().put(HttpHeader.CONTENT_TYPE, reply.type);
		if (reply.token != null) {
			response.getHeaders().put("X-Tapler-Token", reply.token);
		}
		response.write(true, ByteBuffer.wrap(reply.body), callback);
		return true;
	}

	/** Items from start, at most count of them. */
	static JSONArray page(List<JSONObject> items, long start, long count) {
		JSONArray result = new JSONArray();
		for (int i = (int) start; i < items.size() && result.length() < count; i++) {
			result.put(items.get(i));
		}
		return result;
	}

	static final class Call {
		final String method;
		final String[] path;
		final byte[] body;
		private final Fields mQuery;

		Call(Request request, int depth) throws Exception {
			method = request.getMethod();
			String[] segments = request.getHttpURI().getDecodedPath().substring(1).split("/");
			path = java.util.Arrays.copyOfRange(segments, Math.min(depth, segments.length), segments.length);
			mQuery = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
			body = Request.asInputStream(request).readAllBytes();
		}

		boolean is(String verb, int segments) {
			return method.equals(verb) && path.length == segments;
		}

		String seg(int index) {
			return path[index];
		}

		/** A query value; an empty one, or the text "null", counts as absent. */
		String q(String name) {
			String value = mQuery.getValue(name);
			return value == null || value.isEmpty() || "null".equals(value) ? null : value;
		}

		long num(String name, long absent) {
			String value = q(name);
			return value == null ? absent : Long.parseLong(value);
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static final class Reply {
		int status = 200;
		String type = "application/json;charset=utf-8";
		byte[] body = new byte[0];
		String token;

		static Reply status(int status) {
			Reply reply = new Reply();
			reply.status = status;
			return reply;
		}

		/** A JSON value or plain text as the body; null is 404. */
		static Reply of(Object value) {
			if (value == null) {
				return null;
			}
			Reply reply = new Reply();
			reply.body = value.toString().getBytes(StandardCharsets.UTF_8);
			return reply;
		}

		static Reply bytes(byte[] data, String type) {
			Reply reply = new Reply();
			reply.body = data;
			reply.type = type;
			return reply;
		}
	}
}
