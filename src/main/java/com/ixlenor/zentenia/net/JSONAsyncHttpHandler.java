package com.ixlenor.zentenia.net;

import org.json.JSONObject;

/**
 * Delivers the reply as a JSONObject.
 */
public abstract class JSONAsyncHttpHandler extends ObjectAsyncHttpHandler<JSONObject> {

	public JSONAsyncHttpHandler(String tag) {
		super(JSONObject.class, tag);
	}

	@Override
	protected JSONObject parse(String body) throws Exception {
		return new JSONObject(body);
	}
}
