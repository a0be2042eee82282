package com.nd.android.flower.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.mycontact.common.UserHelper;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the flower service (REST, JSON) as the signed-in user. Each call runs on a background
 * thread; its listener hears the answer on the UI thread.
 */
public class FlowerService extends RestDao<FlowerService.SendFlowerResult> {

    private static final String BASE_URL = "http://flower.api.example/v0.1/";
    private static final FlowerService DAO = new FlowerService();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /** The answer to a send: type -1 failed, 0 sent, 1 sent and awarded; msg the service's text. */
    public static class SendFlowerResult {
        public int type;
        public String msg;
    }

    public interface OnFlowerResultListener {
        /** @param iFlowerCount the count, or -1 with the failure */
        void onResult(int iFlowerCount, DaoException e);
    }

    public interface OnNickNameCallBack {
        void onResult(String sNickName);
    }

    public interface OnSendFlowerResultListener {
        /** @param result the answer, or null with the failure */
        void onResult(SendFlowerResult result, DaoException e);
    }

    @Override
    protected String getResourceUri() {
        return BASE_URL;
    }

    /** The signed-in user's flowers left for the item type. */
    public static void getFlowerLeft(Context context, final int itemType, final OnFlowerResultListener listener) {
        count("flowers/left?item_type=" + itemType, listener);
    }

    /** The flowers the user received. */
    public static void getFlowerReceived(long uid, OnFlowerResultListener listener) {
        count("users/" + uid + "/flowers", listener);
    }

    private static void count(final String path, final OnFlowerResultListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int count = -1;
                DaoException error = null;
                try {
                    count = ((Number) DAO.get(BASE_URL + path, null, Map.class).get("count")).intValue();
                } catch (DaoException e) {
                    error = e;
                }
                final int result = count;
                final DaoException failure = error;
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result, failure);
                    }
                });
            }
        });
    }

    /** The user's name from the sign-in service; the uid when it has none. */
    public static void getNickName(final long uid, final OnNickNameCallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String name = null;
                try {
                    name = UserHelper.getUserDisplayName(UCManager.getInstance().getUserById(uid, null));
                } catch (DaoException e) {
                    // no such user: the uid stands for the name
                }
                final String nickName = name != null ? name : String.valueOf(uid);
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(nickName);
                    }
                });
            }
        });
    }

    /** Gives num flowers of the item type to the user. */
    public static void sendFlower2(Context context, final int itemType, final long uid, final int num,
                                   final OnSendFlowerResultListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SendFlowerResult result = null;
                DaoException error = null;
                try {
                    Map<String, Object> body = new HashMap<>();
                    body.put("to_uid", uid);
                    body.put("count", num);
                    body.put("item_type", itemType);
                    result = DAO.post(BASE_URL + "flowers", body, null, SendFlowerResult.class);
                } catch (DaoException e) {
                    error = e;
                }
                final SendFlowerResult answer = result;
                final DaoException failure = error;
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(answer, failure);
                    }
                });
            }
        });
    }
}
