/*
 * Tests AppFactory inside a Robolectric host whose application is ContainerApplication, with one
 * extra component, Probe, that records each callback as a string in the shared static calls list.
 * Before each test, setUp clears calls, nulls AppFactory's static mManager by reflection and
 * initialises the factory with the app's own component entries plus test.probe. Each test then
 * drives the factory through page routing, events, lifecycle observers, launch tasks or language,
 * and compares the recorded strings with the expected ones.
 */
package com.nd.smartcan.appfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.smartcan.appfactory.businessInterface.IActivityLifeCycle;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ComponentEntry;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.container.ContainerApplication;
import com.nd.smartcan.appfactory.container.LauncherActivity;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.utils.ConfigUtils.LANGUAGE_TYPE;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppFactory as ContainerApplication sets it up, with one more component standing in for a caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFactoryTest {
	/**
	 * Static because the factory creates Probe itself from its class name, so the test never holds
	 * the instance; tests clear it again before a check so only the calls that follow are
	 * compared.
	 */
	static final List<String> calls = new ArrayList<>();

	/**
	 * Must be public and static with a no-argument constructor, since the ComponentEntry names it
	 * only by class name.
	 */
	public static class Probe extends ComponentBase {
		@Override public void onInit() { calls.add("onInit"); }
		/**
		 * Records whether the factory already reports itself inited when afterInit runs, so the
		 * init test can expect "afterInit true".
		 */
		@Override public void afterInit() { calls.add("afterInit " + AppFactory.instance().isInited()); }
		@Override public void onDestroy() { }
		@Override public void goPage(Context context, PageUri uri) { calls.add(uri.getPageName() + " " + uri.getParam()); }
		@Override public PageWrapper getPage(Context context, PageUri uri) { return new PageWrapper(uri.getPageName()); }
		@Override public void goPageForResult(PageUri uri, ICallBackListener listener) { }

		/**
		 * The method that registerEvent names; it records the parameter's string form ("answer
		 * {k=v}", or "answer null" for a null parameter) and returns a map whose "from" is the
		 * component id, which the event test expects to be "test.probe".
		 */
		public MapScriptable answer(Context context, MapScriptable param) {
			calls.add("answer " + param);
			MapScriptable result = new MapScriptable();
			result.put("from", getId());
			return result;
		}
	}

	private ContainerApplication app;

	@Before
	public void setUp() throws Exception {
		calls.clear();
		// The cast throws unless Robolectric built the application as ContainerApplication.
		app = (ContainerApplication) RuntimeEnvironment.getApplication();
		initWithProbe();
	}

	private void initWithProbe() throws Exception {
		reset();
		// The returned list must be mutable, since the probe entry is appended to it.
		List<ComponentEntry> entries = app.getComponentEntryList(null);
		entries.add(new ComponentEntry("test", "probe", Probe.class.getName()));
		AppFactory.instance().init(new AppFactoryConfig.Builder(app).build(), entries);
	}

	private static void reset() {
		// Tests call this before an init that should not see state left by an earlier init, as in
		// the empty-list case and the language round trip.
		ReflectionHelpers.setStaticField(AppFactory.class, "mManager", null);
	}

	@Test
	public void initBuildsTheListedComponentsThenCallsAfterInit() throws Exception {
		AppFactory factory = AppFactory.instance();
		assertTrue(factory.isInited());
		// Requires onInit to be the first recorded call, ahead of afterInit.
		assertEquals(Collections.singletonList("onInit"), calls.subList(0, 1));
		assertTrue(calls.contains("afterInit true"));
		assertEquals("debug", factory.getEnvironment("stage"));
		// The id joins the entry's namespace and name with a dot: "test" and "probe" give
		// "test.probe".
		assertEquals(ProtocolConstant.ENV_TYPE.DEV, factory.getComponent("test.probe").getEnvironment());
		assertNotNull(factory.getComponent("com.nd.social.photomeetsdk"));
		// An unknown id is expected to give null, not an exception.
		assertNull(factory.getComponent("com.nd.social.none"));

		reset();
		try {
			AppFactory.instance().init(new AppFactoryConfig.Builder(app).build(), new ArrayList<ComponentEntry>());
			fail("an empty component list is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void goPageReachesTheRegisteredComponent() {
		// The query "?k=v" is expected to reach goPage as the parameter map, printed as "{k=v}".
		AppFactory.instance().goPage(app, "cmp://test.probe/detail?k=v");
		assertEquals(Collections.singletonList("detail {k=v}"), calls.subList(calls.size() - 1, calls.size()));
		int before = calls.size();
		AppFactory.instance().goPage(app, "cmp://test.nobody/detail");
		// An unregistered component id must record nothing and must not throw.
		assertEquals(before, calls.size());
		assertNotNull(AppFactory.instance().getPage(app, new PageUri("cmp://test.probe/detail")));
	}

	@Test
	public void eventsReachTheHandlerOnce() {
		AppFactory factory = AppFactory.instance();
		factory.registerEvent(app, "probe_event", "test.probe", "answer", true);
		// Cleared after registration so that only the handler's calls are left to compare.
		calls.clear();
		MapScriptable param = new MapScriptable();
		param.put("k", "v");
		factory.triggerEvent(app, "probe_event", param);
		factory.triggerEvent(app, "probe_event", null);
		// Exactly two entries: each trigger calls the handler once, in order.
		assertEquals(java.util.Arrays.asList("answer {k=v}", "answer null"), calls);
		MapScriptable[] results = factory.triggerEventSync(app, "probe_event", param);
		assertEquals(1, results.length);
		assertEquals("test.probe", results[0].get("from"));
		// An unknown event gives an empty array rather than null.
		assertEquals(0, factory.triggerEventSync(app, "no_such_event", param).length);
	}

	@Test
	public void containerObserverSeesOnlyContainers() {
		// a factory destroyed and then initialised again, as its re-init warning advises
		AppFactory.instance().onDestroy();
		AppFactory.instance().init(new AppFactoryConfig.Builder(app).build(), app.getComponentEntryList(null));
		final List<String> seen = new ArrayList<>();
		IActivityLifeCycle observer = new IActivityLifeCycle() {
			@Override public String getName() { return "probe"; }
			@Override public void onCreated(Context context) { seen.add(context.getClass().getSimpleName()); }
			@Override public void onStarted(Context context) { }
			@Override public void onResumed(Context context) { }
			@Override public void onPaused(Context context) { }
			@Override public void onStopped(Context context) { }
			@Override public void onDestroyed(Context context) { }
		};
		assertTrue(AppFactory.instance().registerLifeCycleObserver(observer, true));
		Robolectric.buildActivity(LauncherActivity.class).create();
		// A plain Activity must not reach a container observer; only LauncherActivity is expected
		// in seen.
		Robolectric.buildActivity(Activity.class).create();
		// Runs the work posted to the main looper, so an observer callback that arrives late still
		// shows up before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("LauncherActivity"), seen);

		AppFactory.instance().unRegisterLifeCycleObserver(observer);
		Robolectric.buildActivity(LauncherActivity.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		// After unregistering, a new LauncherActivity leaves seen at its one entry.
		assertEquals(1, seen.size());
	}

	public static class SplashActivity extends Activity {
	}

	@Test
	public void theSplashWaitsForItsTasksWhichMayRegisterMore() throws Exception {
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		// The task registers another task while it runs; only "first" is expected, so a task added
		// during callTask does not run in that same call.
		AppFactory.instance().registerTaskAfterMainProcessLaunch(context -> {
			AppFactory.instance().registerTaskAfterMainProcessLaunch(later -> ran.add("later"));
			ran.add("first");
		});
		Activity splash = Robolectric.buildActivity(SplashActivity.class).get();
		// Runs on its own thread so a callTask that never returns shows up as a live thread after
		// join(5000) instead of blocking the test.
		Thread splashThread = new Thread(() -> AppFactory.instance().callTask(splash));
		splashThread.start();
		splashThread.join(5000);
		boolean hung = splashThread.isAlive();
		splashThread.interrupt(); // ends a hung wait, so the lock is free for the next test
		assertFalse(hung);
		assertEquals(Collections.singletonList("first"), ran);
	}

	@Test
	public void languageIsSavedComesBackAndIsAnnounced() throws Exception {
		AppFactory.instance().setLanguageType(app, LANGUAGE_TYPE.zh_CN);
		reset();
		// onCreate initialises the factory again, so the language read next must come from what
		// setLanguageType saved.
		app.onCreate();
		assertEquals(LANGUAGE_TYPE.zh_CN, AppFactory.instance().getLanguageType());
		// The enum value zh_CN is expected to read back as the tag "zh-CN".
		assertEquals("zh-CN", AppFactory.instance().getAppLanguageType());

		initWithProbe();
		AppFactory factory = AppFactory.instance();
		factory.registerEvent(app, "event_app_language_changed", "test.probe", "answer", true);
		calls.clear();
		// Cleared so that the next started activity is the one caused by the language change.
		shadowOf(app).clearNextStartedActivities();
		assertTrue(factory.setAppLanguageType(app, "en"));
		assertEquals(1, calls.size());
		// The event parameter must carry both the old and the new language.
		assertTrue(calls.get(0), calls.get(0).contains("old_app_language=zh-CN"));
		assertTrue(calls.get(0).contains("new_app_language=en"));
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), relaunch.getComponent().getClassName());
		// "fr" is expected to be refused with false.
		assertFalse(factory.setAppLanguageType(app, "fr"));
	}
}
