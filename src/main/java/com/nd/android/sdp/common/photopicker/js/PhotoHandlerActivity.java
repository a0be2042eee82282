/*
 * The activity handles one pick in two lifecycle steps. onCreate launches the system content
 * picker, and onActivityResult gathers the returned URIs and caps them at the "multi" extra. It
 * passes each URI to savePhoto, which decodes it once and writes the full and preview JPEGs
 * through save. A picture that cannot be read is logged and left out, so the photos array may be
 * shorter than the pick, or empty on cancel. The result is still sent in that case, and then the
 * activity finishes.
 */
package com.nd.android.sdp.common.photopicker.js;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.nd.smartcan.webview.NativeContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Started by {@link PhotoSelector#select}: lets the user pick up to "multi" pictures with the host's
 * picker, saves each scaled to fit "zoom" {x,y} (and a preview fitting "previewZoom"), and returns
 * {"photos":[{"path","preview"?}]} to the calling page's JS through the stored NativeContext.
 */
public class PhotoHandlerActivity extends Activity {

	private static final String TAG = "PhotoHandlerActivity";
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when restored from saved state, so a recreated activity does not open a second
		// picker over the one already showing.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			// Multiple selection is asked for only when more than one picture is allowed, and the
			// default of 1 keeps single choice.
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("multi", 1) > 1);
			startActivityForResult(pick, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Uri> uris = new ArrayList<Uri>();
		if (resultCode == RESULT_OK && data != null) {
			// Multi-select pickers return their URIs in ClipData and single picks come back in
			// getData, so both are checked.
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
		}
		JSONArray photos = new JSONArray();
		// The picker may return more items than allowed, so the loop stops at the limit. For
		// example, multi 3 with 5 picked tries only the first 3, and a failed one still uses up
		// its slot.
		int max = getIntent().getIntExtra("multi", 1);
		for (int i = 0; i < uris.size() && i < max; i++) {
			try {
				// The index keeps file names of one batch apart, because they can share the same
				// millisecond.
				photos.put(savePhoto(uris.get(i), i));
			} catch (IOException | JSONException e) {
				Log.w(TAG, "cannot read picture " + uris.get(i), e);
			}
		}
		NativeContext context = PhotoSelector.getInstance().getContext();
		// With no stored context nothing reaches the page, but the activity still finishes below.
		if (context != null) {
			try {
				context.sendResult(new JSONObject().put("photos", photos));
			} catch (JSONException e) {
				Log.w(TAG, e);
			}
		}
		finish();
	}

	@SuppressWarnings("unchecked")
	private JSONObject savePhoto(Uri uri, int index) throws IOException, JSONException {
		Bitmap bitmap;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("not a picture");
		}
		// Files go under "photopicker" in the app's private cache, named by current time plus
		// index.
		File dir = new File(getCacheDir(), "photopicker");
		dir.mkdirs();
		String name = System.currentTimeMillis() + "_" + index;
		JSONObject photo = new JSONObject();
		// Without a "zoom" extra, save writes the picture at full size.
		photo.put("path", save(bitmap, (HashMap<String, Integer>) getIntent().getSerializableExtra("zoom"),
				new File(dir, name + ".jpg")));
		HashMap<String, Integer> previewZoom = (HashMap<String, Integer>) getIntent().getSerializableExtra("previewZoom");
		// A preview is written only when "previewZoom" was given.
		if (previewZoom != null) {
			photo.put("preview", save(bitmap, previewZoom, new File(dir, name + "_preview.jpg")));
		}
		return photo;
	}

	/** Writes the bitmap as JPEG, scaled down to fit size {x,y} when a size is given. */
	private static String save(Bitmap bitmap, HashMap<String, Integer> size, File file) throws IOException {
		if (size != null) {
			// Uses the smaller of the two ratios, capped at 1 so a picture is never enlarged. For
			// example, 4000x3000 into {x:800,y:800} gives min(0.2, 0.267) = 0.2, so the output is
			// 800x600.
			float scale = Math.min(1f, Math.min(size.get("x") / (float) bitmap.getWidth(),
					size.get("y") / (float) bitmap.getHeight()));
			// Math.max keeps very thin pictures at least 1 pixel wide or high after rounding.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
