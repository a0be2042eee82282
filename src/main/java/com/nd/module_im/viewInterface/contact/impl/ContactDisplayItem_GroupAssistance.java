/*
 * Contact list entry that opens the group assistance screen, with a fixed label, icon and sort
 * key.
 */
package com.nd.module_im.viewInterface.contact.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.group.activity.GroupAssistanceActivity;

/**
 * 群小秘
 */
public class ContactDisplayItem_GroupAssistance extends ContactDisplayItem_Base {

    @Override
    public void showTip(TextView view, boolean isShort) {
        view.setText(R.string.im_chat_group_assistance);
    }

    @Override
    public void onClick(Activity from) {
        Intent intent = new Intent(from, GroupAssistanceActivity.class);
        // The launching activity's intent extras are forwarded, so the new screen receives the
        // same arguments. A null bundle is skipped because there is nothing to copy.
        Bundle bundle = from.getIntent().getExtras();
        if (bundle != null)
            intent.putExtras(bundle);
        from.startActivity(intent);
    }

    @Override
    public int getImage() {
        return R.drawable.im_chat_contact_main_list_group;
    }

    @Override
    public String getSortKey() {
        // The constant key "6" sets this entry's place when items are ordered by their sort keys.
        return "6";
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances compare equal, so equality checks treat all group assistance items as
        // a single entry.
        return o != null && o instanceof ContactDisplayItem_GroupAssistance;
    }
}
