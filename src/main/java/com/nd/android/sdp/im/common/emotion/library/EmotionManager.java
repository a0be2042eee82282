package com.nd.android.sdp.im.common.emotion.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons: the pictures in the assets folder "emotion", each named by its code. A code written
 * "[code]" in a text is drawn as its picture; a picture message "smiley://code" is shown from
 * "assets://emotion/code.gif".
 */
public final class EmotionManager {

    private static final String FOLDER = "emotion";
    private static final Pattern CODE = Pattern.compile("\\[([^\\[\\]]+)\\]");
    private static final EmotionManager INSTANCE = new EmotionManager();

    private final Map<String, String> mFiles = new HashMap<>();
    private Context mContext;

    public static EmotionManager getInstance() {
        return INSTANCE;
    }

    /** Reads the list of emoticons once. */
    public synchronized void initData(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        try {
            String[] files = mContext.getAssets().list(FOLDER);
            if (files != null) {
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    mFiles.put(dot > 0 ? file.substring(0, dot) : file, file);
                }
            }
        } catch (IOException e) {
            // no emoticons
        }
    }

    /** Draws each known "[code]" of the text as its picture, width x height pixels. */
    public void decode(Spannable text, int width, int height) {
        if (mContext == null) {
            return;
        }
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            String file = mFiles.get(m.group(1));
            if (file == null) {
                continue;
            }
            try (InputStream in = mContext.getAssets().open(FOLDER + "/" + file)) {
                Drawable d = Drawable.createFromStream(in, file);
                if (d != null) {
                    d.setBounds(0, 0, width, height);
                    text.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (IOException e) {
                // left as text
            }
        }
    }

    /** "smiley://code" as the address of its picture in the assets. */
    public String decodePic(String smileyUrl) {
        return "assets://" + FOLDER + "/" + smileyUrl.substring("smiley://".length()) + ".gif";
    }
}
