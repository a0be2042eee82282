package com.nd.module_im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.sharepref.AppMenuKeeper;
import com.nd.module_im.im.util.AppMenuManager;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ComponentManager;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.container.ContainerApplication;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM chat as the program runs it: ContainerApplication starts AppFactory with the component
 * list, the local IM server stands in for the IM and app-menu services, a user signs in and the
 * chat opens through AppFactory.goPage, as photo meet opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final long ME = 1001, ANN = 2002;
    static final List<String> routes = new ArrayList<>();
    static final List<Object> flowers = new ArrayList<>();
    private ContainerApplication app;
    private Activity launcher;

    /** Stands in for the flower component (its send screen) and a page that app menus open. */
    public static class Probe extends ComponentBase {
        @Override public void onInit() { }
        @Override public void onDestroy() { }
        @Override public void goPage(Context context, PageUri uri) { routes.add(uri.getPageUrl()); }
        @Override public PageWrapper getPage(Context context, PageUri uri) { return null; }
        @Override public void goPageForResult(PageUri uri, ICallBackListener listener) { }
        public MapScriptable goSendFlower(Context context, MapScriptable param) {
            flowers.add(param.get("uid"));
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        routes.clear();
        flowers.clear();
        app = (ContainerApplication) RuntimeEnvironment.getApplication();
        setStatic(AppFactory.class, "mManager", null);
        UCManager.getInstance().signOut();
        localserver.LoopbackHosts.register(MENUS, "im.api.example");
        localserver.LoopbackHosts.start();
        MENUS.reset();
        app.onCreate();
        ComponentManager components = (ComponentManager) AppFactory.instance().getProtocol("cmp");
        Probe probe = new Probe();
        components.registerComponent("com.nd.social.flower", probe);
        AppFactory.instance().registerEvent(app, "f_go_send_flower", "com.nd.social.flower", "goSendFlower");
        UCManager.getInstance().addUser(new User(ANN, "Ann"));
        UCManager.getInstance().signIn(new User(ME, "Li Lei"));
        AppMenuManager.getInstance().close();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher).clearNextStartedActivities();
    }

    static final localserver.AppMenuServer MENUS = new localserver.AppMenuServer();

    @Test
    public void plusPanelSendsAFlowerAndShowsTheOneToOneAppMenusOfTheService() throws Exception {
        addMenu("person", "Meet", "cmp://com.nd.social.flower/thank?uid={uid}&name={othername}");
        addMenu("group", "Vote", "cmp://com.nd.social.flower/vote?gid={gid}");
        ChatActivity chat = openChat(ANN);
        await(() -> labels(chat).size() == 2);
        assertEquals(Arrays.asList("Send flower", "Meet"), labels(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.gv_chat_functions).getVisibility());
        click(chat.findViewById(R.id.btn_chat_more));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.gv_chat_functions).getVisibility());

        clickFunction(chat, 0);
        assertEquals(Collections.singletonList((Object) ANN), flowers);
        clickFunction(chat, 1);
        assertEquals(Collections.singletonList("cmp://com.nd.social.flower/thank?uid=2002&name=Ann"), routes);
    }

    @Test
    public void withoutNetworkTheMenusAreNotFetchedAndAreFetchedAtMostOnceADay() throws Exception {
        addMenu("person", "Meet", "cmp://com.nd.social.flower/thank?uid={uid}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ChatActivity offline = openChat(ANN);
        idle();
        Thread.sleep(200);
        idle();
        assertNull(new AppMenuKeeper().getPersonAppMenu());
        assertEquals(Collections.singletonList("Send flower"), labels(offline));

        shadowOf(cm).setActiveNetworkInfo(network);
        ChatActivity online = openChat(ANN);
        await(() -> labels(online).size() == 2);
        addMenu("person", "Later", "cmp://com.nd.social.flower/later");
        ChatActivity sameDay = openChat(ANN);
        idle();
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("Send flower", "Meet"), labels(sameDay));
    }

    // --- helpers

    private ChatActivity openChat(long uid) {
        AppFactory.instance().goPage(launcher, "cmp://com.nd.social.im/chat?id=" + uid);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static List<String> labels(Activity chat) {
        GridView grid = (GridView) chat.findViewById(R.id.gv_chat_functions);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) item.findViewById(R.id.tv_function_label)).getText().toString());
        }
        return labels;
    }

    private static void clickFunction(Activity chat, int position) {
        GridView grid = (GridView) chat.findViewById(R.id.gv_chat_functions);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static void addMenu(String type, String name, String url) throws Exception {
        String body = "{\"name\":\"" + name + "\",\"url\":\"" + url + "\",\"icon_dentry\":\"\"}";
        HttpURLConnection conn = (HttpURLConnection) new URL("http://im.api.example/v0.1/app_menus/" + type).openConnection();
        UCManager.getInstance().getMACContent(new com.nd.smartcan.core.security.IRequestDelegate() {
            @Override public int getMethod() { return com.nd.smartcan.datalayer.network.HttpWrapper.HTTP_Method.POST.getValue(); }
            @Override public String getHost() { return "im.api.example"; }
            @Override public String getURI() { return "/v0.1/app_menus/" + type; }
            @Override public void setRequestHead(String name, String value) { conn.setRequestProperty(name, value); }
        }, false);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
