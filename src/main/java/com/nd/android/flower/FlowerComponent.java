package com.nd.android.flower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.android.flower.activity.FlowerSendActivity;
import com.nd.android.flower.common.GlobalSetting;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

import java.util.Map;

/**
 * The flower component (com.nd.social.flower): pages "sendFlower?uid=" and "thank?uid=&itemtype="
 * open the send screen; the events f_go_send_flower {uid} open it too, f_reduce_flower and
 * f_add_flower {flowercount} change the flowers left.
 */
public class FlowerComponent extends ComponentBase {

    @Override
    public void onInit() {
    }

    @Override
    public void afterInit() {
        super.afterInit();
        AppFactory.instance().registerEvent(getContext(), "f_go_send_flower", getId(), "goSendFlower", false);
        AppFactory.instance().registerEvent(getContext(), "f_reduce_flower", getId(), "reduceFlower", false);
        AppFactory.instance().registerEvent(getContext(), "f_add_flower", getId(), "addFlower", false);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        Map<String, String> param = pageUri.getParam();
        if (param == null) {
            return;
        }
        if ("sendFlower".equals(pageUri.getPageName())) {
            startSend(context, param.get("uid"), 0);
        } else if ("thank".equals(pageUri.getPageName())) {
            startSend(context, param.get("uid"), (int) toLong(param.get("itemtype")));
        }
    }

    /** Event f_go_send_flower {uid}. */
    public void goSendFlower(Context context, MapScriptable param) {
        startSend(context, param.get("uid"), 0);
    }

    /** Event f_reduce_flower {flowercount}. */
    public void reduceFlower(Context context, MapScriptable param) {
        GlobalSetting.flowerLeft = Math.max(0, GlobalSetting.flowerLeft - (int) toLong(param.get("flowercount")));
    }

    /** Event f_add_flower {flowercount}. */
    public void addFlower(Context context, MapScriptable param) {
        GlobalSetting.flowerLeft += (int) toLong(param.get("flowercount"));
    }

    /** The screen reads the uid as a long extra and the item type as an int. */
    private static void startSend(Context context, Object uid, int itemType) {
        Intent intent = new Intent(context, FlowerSendActivity.class);
        intent.putExtra(FlowerSendActivity.FLOWER_UID, toLong(uid));
        intent.putExtra(FlowerSendActivity.ITEM_TYPE_EXTRA, itemType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A number given as a number or as text; 0 for none. */
    private static long toLong(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** No caller asks for the flower pages' wrappers. */
    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        return null;
    }

    @Override
    public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
    }
}
