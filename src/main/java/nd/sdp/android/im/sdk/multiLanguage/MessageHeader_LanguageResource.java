/*
 * Parses the Language-Parameter header, a JSON object mapping parameter names to text, into a map
 * of those values and a list of the numeric resource ids written inside them as #digits#.
 * LanguageManager inserts the map into the template and looks up translations for the ids.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.sdp.android.im.core.multiLanguage.BaseMessageHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHeader_LanguageResource extends BaseMessageHeader {

    public static final String KEY_LANGUAGE_RESOURCE = "Language-Parameter";

    private Map<String, String> mResourceMap;

    private List<String> mResIds;

    public MessageHeader_LanguageResource() {
        mResourceMap = new HashMap<>();
        mResIds = new ArrayList<String>();
        mKey = KEY_LANGUAGE_RESOURCE;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // A null value keeps the earlier map and ids; invalid JSON is printed and leaves whatever
        // entries were read before the error.
        if (value != null) {
            mResourceMap.clear();
            mResIds.clear();
            try {
                JSONObject object = new JSONObject(value);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String param = object.optString(key);
                    mResourceMap.put(key, param);
                    filterResId(param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds each id once, in first-seen order, e.g. "#12# of #7#, #12#" adds "12" then "7".
     */
    private void filterResId(String value) {
        Pattern pattern = Pattern.compile("\\#(\\d+)\\#");
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            String id = matcher.group(1);
            if (!mResIds.contains(id)) {
                mResIds.add(id);
            }
        }
    }

    /**
     * Both getters return the live collections that setValue clears and refills.
     */
    public Map<String, String> getResourceMap() {
        return mResourceMap;
    }

    public List<String> getResIds() {
        return mResIds;
    }
}
