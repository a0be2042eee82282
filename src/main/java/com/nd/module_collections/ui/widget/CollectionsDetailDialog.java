/*
 * Inflates the audio menu layout and wires its forward and delete entries to an ItemClickLintener.
 */
package com.nd.module_collections.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.nd.module_collections.R;

/**
 * The detail screen's "more" menu; for an audio favourite: forward and delete.
 */
public class CollectionsDetailDialog extends Dialog {

    public static final int TYPE_AUDIO = 3;

    public interface ItemClickLintener {
        void open();

        void copy();

        void refresh();

        void forward();

        void delete();
    }

    public CollectionsDetailDialog(Context context, int theme, int type) {
        super(context, theme);
        setContentView(R.layout.collections_dialog_detail_audio);
    }

    /**
     * Call after construction, since the views come from the layout set there; open, copy and
     * refresh are never invoked from this layout.
     */
    public void setOnItemClickLintener(final ItemClickLintener listener) {
        findViewById(R.id.tv_collections_forward).setOnClickListener(v -> listener.forward());
        findViewById(R.id.tv_collections_delete).setOnClickListener(v -> listener.delete());
    }
}
