package com.nd.smartcan.appfactory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.component.ComponentEntry;
import com.nd.smartcan.commons.util.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads components from asset files, each a JSON array of
 * {"namespace": "...", "name": "...", "entry": "<ComponentBase subclass>"}. Both paths are read in
 * turn; a null or empty path is skipped, and a missing or malformed file is logged and adds
 * nothing.
 */
public class JsonComponentParserImp implements IComponentParser {
	private static final String TAG = "JsonComponentParserImp";
	private final List<ComponentEntry> mEntries = new ArrayList<ComponentEntry>();

	@Override
	public void init(Context context, String buildPath, String announcePath) {
		mEntries.clear();
		parse(context, buildPath);
		parse(context, announcePath);
	}

	@Override
	public List<ComponentEntry> getComponentEntries() {
		return mEntries;
	}

	private void parse(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		String source = JsonFileUtils.getJsonFromFile(context, path);
		if (TextUtils.isEmpty(source)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(source);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				mEntries.add(new ComponentEntry(item.getString("namespace"), item.getString("name"), item.getString("entry")));
			}
		} catch (JSONException e) {
			Logger.e(TAG, path + " is not a JSON array of {namespace, name, entry}: " + e.getMessage());
		}
	}
}
