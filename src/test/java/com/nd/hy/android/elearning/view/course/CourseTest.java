/*
 * Runs the public course search and the course intro against ELearningServer, which is reached
 * through LoopbackHosts. Each test signs in a fresh user and gets its own project with two
 * conditions, level and domain, each with two choices. Screens are opened the way the module opens
 * them: a CourseSearchFragment is added to a bare FragmentActivity, and started intents are built
 * into CourseStudyActivity. Results are read back from the list adapters and text views.
 * Asynchronous loads are awaited with waitFor rather than a fixed wait.
 */
package com.nd.hy.android.elearning.view.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.depend.ElearningDataModule;
import com.nd.hy.android.elearning.data.model.CourseSearchItem;
import com.nd.hy.android.elearning.data.model.ElePublicCourseInfo;
import com.nd.hy.android.platform.course.view.CourseStudyActivity;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.ELearningServer;
import localserver.LoopbackHosts;

import static com.nd.smartcan.appfactory.container.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public course search and the course intro, as the e-learning module joins them: the course
 * service stand-in behind the placeholder host, the screens filled by their loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/**
	 * Per-test user id counter; the first test signs in as 14001, the next as 14002, and so on.
	 */
	private static long sNextUid = 14000;
	/**
	 * Project counter, so each test's courses and conditions sit in their own project:
	 * "project-1", "project-2", ...
	 */
	private static int sNextProject;
	private long me;
	private String project;

	@Before
	public void setUp() throws Exception {
		// a phone opens the screen from a tap, in touch mode; Robolectric's window starts out of it, where
		// the list selects its first row and keeps it at the top when the condition header comes above
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ELearningServer.start();
		me = ++sNextUid;
		UCManager.getInstance().signIn(new User(me, "Alice"));
		project = "project-" + ++sNextProject;
		// Two conditions with two choices each make a grid of six cells: All Level, Beginner,
		// Advanced, All Domain, Android, Web.
		ELearningServer.addCondition(project, "level", "Level", "beginner", "Beginner", "advanced", "Advanced");
		ELearningServer.addCondition(project, "domain", "Domain", "android", "Android", "web", "Web");
	}

	@Test
	public void searchPagesBy10SortsFiltersAndOpensTheTappedCourse() throws Exception {
		// Odd-numbered courses are beginner and even ones advanced; courses 1 to 6 are Android and
		// 7 to 12 are Web.
		for (int i = 1; i <= 12; i++) {
			ELearningServer.addCourse(project, "Course " + i, "About " + i, "Pass " + i,
					catalogs(i % 2 == 1 ? "beginner" : "advanced", i <= 6 ? "android" : "web"), 1);
		}
		FragmentActivity host = open(project);
		ListView list = (ListView) host.findViewById(R.id.ele_lv_search_result_list);
		GridView grid = conditionGrid(host);
		// The first page holds 10 of the 12 courses.
		waitFor(() -> rows(list).size() == 10);
		assertEquals("Course 1", rows(list).get(0).getTitle());
		assertEquals("All Level", ((TextView) grid.getChildAt(0)).getText().toString());

		// scrolled to the end, the next page comes
		list.setSelection(list.getCount() - 2);
		waitFor(() -> rows(list).size() == 12);
		assertEquals("Course 12", rows(list).get(11).getTitle());

		// newest first, then only the beginners' courses about Android
		list.setSelection(0);
		host.findViewById(R.id.ele_rb_sort_new).performClick();
		waitFor(() -> rows(list).size() == 10 && rows(list).get(0).getTitle().equals("Course 12"));
		// Cell 1 is Beginner, which leaves courses 1, 3, 5, 7, 9 and 11; sorted newest first,
		// Course 11 heads the list.
		grid.getChildAt(1).performClick();
		waitFor(() -> rows(list).size() == 6);
		assertEquals("Course 11", rows(list).get(0).getTitle());
		assertTrue(grid.getChildAt(1).isActivated());

		// the popup: the hottest first (Course 3, where a user enrolled), then Android only
		ElearningDataModule.PLATFORM.getCourseService().publicCourseEnroll(project, courseId(list, "Course 3")).toBlocking().single();
		host.findViewById(R.id.ele_ll_float_condition).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.ele_rb_popup_sort_hot).performClick();
		assertFalse(popup.isShowing());
		waitFor(() -> rows(list).get(0).getTitle().equals("Course 3"));
		assertEquals(6, rows(list).size());
		host.findViewById(R.id.ele_ll_float_condition).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView popupGrid = (GridView) popup.getContentView().findViewById(R.id.ele_gv_popup_condition);
		// The popup grid is measured and laid out here so that getChildAt finds its cells before
		// one is clicked.
		popupGrid.measure(0, 0);
		popupGrid.layout(0, 0, 1000, 1000);
		// Cell 4 is Android; with Beginner still chosen, only courses 1, 3 and 5 remain.
		popupGrid.getChildAt(4).performClick();
		waitFor(() -> rows(list).size() == 3);
		assertEquals("Beginner \u2022 Android \u2022 Hottest",
				((TextView) host.findViewById(R.id.ele_tv_float_condition)).getText().toString());

		// a tapped course opens its study screen on the intro
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity study = next(host);
		assertEquals("Course 3", study.getTitle().toString());
		waitFor(() -> "About 3".equals(text(study, R.id.tv_course_intro_detail)));

		// opened again, the list shows the last search at once, and keeps it when the search fails
		FragmentActivity again = open("no-such-project");
		ListView cached = (ListView) again.findViewById(R.id.ele_lv_search_result_list);
		assertEquals("Course 3", rows(cached).get(0).getTitle());
		assertEquals(3, rows(cached).size());
	}

	@Test
	public void aRecommendationSearchesItsCatalogAndPreselectsIt() throws Exception {
		ELearningServer.addCourse(project, "Android basics", "", "", catalogs("beginner", "android"), 1);
		ELearningServer.addCourse(project, "Web basics", "", "", catalogs("beginner", "web"), 1);
		// The recommendation names the "web" choice, so the Web cell (index 5) is preselected and
		// only the web course is listed.
		FragmentActivity host = open(project, CourseSearchFragment.newRecommendInstance(String.valueOf(me), project, "recommend-1", "web"));
		ListView list = (ListView) host.findViewById(R.id.ele_lv_search_result_list);
		GridView grid = conditionGrid(host);
		assertEquals(1, rows(list).size());
		assertEquals("Web basics", rows(list).get(0).getTitle());
		assertTrue(grid.getChildAt(5).isActivated());
	}

	@Test
	public void aSearchThatFindsNothingShowsTheEmptyView() throws Exception {
		FragmentActivity host = open(project);
		waitFor(() -> host.findViewById(R.id.ele_fg_course_list_empty).getVisibility() == View.VISIBLE);
		assertTrue(rows((ListView) host.findViewById(R.id.ele_lv_search_result_list)).isEmpty());
	}

	@Test
	public void aSearchAnsweredWithNoListShowsTheEmptyView() throws Exception {
		// the course service answers the search with an empty body, which the service hands on as no list
		HttpHandler service = ELearningServer.start();
		// Any request whose path ends in /courses/search gets a 200 with an empty body; every
		// other request goes to the server's own handler.
		LoopbackHosts.register(exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("/courses/search")) {
				LoopbackHosts.send(exchange, 200, null, new byte[0]);
			} else {
				service.handle(exchange);
			}
		}, ELearningServer.HOST);
		try {
			FragmentActivity host = open(project);
			waitFor(() -> host.findViewById(R.id.ele_fg_course_list_empty).getVisibility() == View.VISIBLE);
			assertTrue(rows((ListView) host.findViewById(R.id.ele_lv_search_result_list)).isEmpty());
		} finally {
			// Start is called again whether the assertions pass or fail.
			ELearningServer.start();
		}
	}

	@Test
	public void introShowsTheCourseAndEnrolsOnTheBusEvent() throws Exception {
		// Rater ids are offset far from the per-test uids so they do not collide with them.
		String bob = rater(me + 5000, "Bob");
		String carol = rater(me + 6000, "Carol");
		String id = ELearningServer.addCourse(project, "Android basics", "Views and loaders", "Watch every video",
				catalogs("beginner", "android"), 1, 1, 2, 3);
		ELearningServer.addCourse(project, "Web basics", "Pages", "Pass the exercise", catalogs("beginner", "web"), 3);
		ELearningServer.addRating(id, Long.parseLong(bob), 4, "Clear");
		// Ratings of 4 and 5 give the asserted average of 4.5 over 2 ratings; Carol's rating,
		// added later, is listed first.
		ELearningServer.addRating(id, Long.parseLong(carol), 5, "Great");
		// Received event data is grouped by the simple name of its class.
		Map<String, List<Object>> events = new HashMap<>();
		Object receiver = new Object() {
			@ReceiveEvents(name = {"eOnRefreshRecordResourceEx", "event_change_course_enroll_state"})
			private void on(Object data) {
				events.computeIfAbsent(data.getClass().getSimpleName(), k -> new ArrayList<>()).add(data);
			}
		};

		FragmentActivity host = open(project);
		PlatformCourseInfo course = new PlatformCourseInfo();
		course.setCourseId(id);
		course.setTitle("Android basics");
		CourseStudyLauncher.goFromPublicCourse(host, project, "2", course, 1);
		Activity study = next(host);
		waitFor(() -> text(study, R.id.tv_course_intro_detail) != null);
		assertEquals("2 videos · 1 documents · 1 exercises", text(study, R.id.tv_course_intro_include_content));
		assertEquals("Watch every video", text(study, R.id.tv_course_intro_pass_way_description));
		assertEquals("Views and loaders", text(study, R.id.tv_course_intro_detail));
		assertEquals(View.GONE, study.findViewById(R.id.re_ele_wait).getVisibility());
		assertEquals("4.5 / 5", text(study, R.id.ele_tv_rating_score));
		assertEquals("2 ratings", text(study, R.id.ele_tv_rating_count));
		waitFor(() -> ((ViewGroup) study.findViewById(R.id.ele_ll_rating_list)).getChildCount() == 2);
		assertEquals("5/5 Carol: Great", ((TextView) ((ViewGroup) study.findViewById(R.id.ele_ll_rating_list)).getChildAt(0)).getText().toString());
		// only who has enrolled may rate
		assertEquals(View.GONE, study.findViewById(R.id.ele_btn_rating_write).getVisibility());

		EventBus.registerAnnotatedReceiver(receiver);
		// Cleared after registering, because registration can deliver sticky events (see the end
		// of this test), and only the enrolment's own events should be checked.
		events.clear();
		EventBus.postEvent("event_public_course_do_enroll", null);
		waitFor(() -> study.findViewById(R.id.ele_btn_rating_write).getVisibility() == View.VISIBLE);
		assertEquals("Enrolled", ShadowToast.getTextOfLatestToast());
		assertNotNull(((PlatformResource) events.get("PlatformResource").get(0)).getResourceId());
		assertTrue(((ElePublicCourseInfo) events.get("ElePublicCourseInfo").get(0)).isEnrolled());
		EventBus.unregisterAnnotatedReceiver(receiver);

		// the enrol state is sticky: a receiver that comes later gets it
		events.clear();
		EventBus.registerAnnotatedReceiver(receiver);
		assertTrue(((ElePublicCourseInfo) events.get("ElePublicCourseInfo").get(0)).isEnrolled());
		EventBus.unregisterAnnotatedReceiver(receiver);
	}

	/** The host of the search tab, as the e-learning module that opens it for its project. */
	private FragmentActivity open(String projectId) {
		return open(projectId, CourseSearchFragment.newInstance(String.valueOf(me), projectId));
	}

	/**
	 * The project id is set before the fragment is added, and the main looper is idled after
	 * commitNow so posted work has run before the host is returned.
	 */
	private static FragmentActivity open(String projectId, CourseSearchFragment search) {
		ElearningDataModule.PLATFORM.setProjectId(projectId);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** The condition grid once the conditions are in: two, each "all" and two choices. */
	private static GridView conditionGrid(Activity host) throws Exception {
		// Waits for both the grid view and its six cells to exist.
		waitFor(() -> host.findViewById(R.id.ele_gvfsv_condition) != null
				&& ((GridView) host.findViewById(R.id.ele_gvfsv_condition)).getChildCount() == 6);
		return (GridView) host.findViewById(R.id.ele_gvfsv_condition);
	}

	/**
	 * Checks that the next started intent targets CourseStudyActivity, then builds and sets up
	 * that activity from the intent.
	 */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CourseStudyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CourseStudyActivity.class, intent).setup().get();
	}

	private static List<CourseSearchItem> rows(ListView list) {
		List<CourseSearchItem> rows = new ArrayList<>();
		// Header and footer views are skipped, so only course items are returned.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((CourseSearchItem) list.getItemAtPosition(i));
		}
		return rows;
	}

	private static String courseId(ListView list, String title) {
		for (CourseSearchItem row : rows(list)) {
			if (row.getTitle().equals(title)) {
				return row.convertPlatformCourse().getCourseId();
			}
		}
		// The missing title is carried in the error message.
		throw new AssertionError(title);
	}

	private static Map<String, String> catalogs(String level, String domain) {
		Map<String, String> catalogs = new HashMap<>();
		catalogs.put("level", level);
		catalogs.put("domain", domain);
		return catalogs;
	}

	/**
	 * Registers the user so the rater's name can be resolved, and returns the id as a string.
	 */
	private static String rater(long uid, String name) {
		UCManager.getInstance().addUser(new User(uid, name));
		return String.valueOf(uid);
	}

	private static String text(Activity activity, int id) {
		CharSequence text = ((TextView) activity.findViewById(id)).getText();
		// Empty text is returned as null, so waitFor conditions such as != null wait until the
		// view has been filled.
		return text.length() == 0 ? null : text.toString();
	}
}
