/*
 * Robolectric tests that drive TaskFragment and ClassListActivity against the in-process
 * TestServer and check both the screens and the server's stored state. Each test signs in a
 * different phone number, puts that user in classes and practices where needed, then hosts the
 * fragment through showTaskFragment. Loading, joining and quitting finish later than the clicks
 * that start them, so each step polls with TestServer.await before asserting. The field host keeps
 * the hosting activity so that close can tear it down after each test.
 */
package com.nordavia.ai.view.main.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_ai.activity.PracticeReportActivity;
import com.nordavia.ai.view.main.login.view.ClearableEditText2;
import com.nordavia.server.ServerState;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The legacy class and task screens. Nothing in the app shows TaskFragment, so each test hosts it
 * the way a pager page is shown: marked visible to the user, then added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TaskJobsTest {

    /**
     * The activity that hosts TaskFragment; JUnit makes a new test object for each test, so this
     * is null until showTaskFragment runs.
     */
    private ActivityController<FragmentActivity> host;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so the server object exists before the per-test rule and the
        // logins use it.
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @After
    public void close() {
        // Tears the activity down in lifecycle order; the null check covers a test that failed
        // before showTaskFragment assigned the field.
        if (host != null) host.pause().stop().destroy();
    }

    private TaskFragment showTaskFragment() {
        // setup() takes the activity to resumed, so the fragment is added to a live activity.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // the app has been up a while: TaskFragment drops checks within 1 s of the clock's start
        TestServer.idleFor(1000);
        TaskFragment fragment = (TaskFragment) TaskFragment.newInstance();
        // Set before the add, so the hint is already true when commitNow runs the fragment's
        // lifecycle.
        fragment.setUserVisibleHint(true);
        // commitNow runs the transaction at once, so the caller's getView() returns the inflated
        // view.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Puts the user in the given classes, the first one selected. */
    private static ServerState.User inClasses(int userId, Integer... classIds) throws Exception {
        // Holds the state object's monitor while changing the user, so other code that locks the
        // same object sees the change whole; at least one class id is needed, or classIds[0]
        // throws after the ids were already added. For example, inClasses(id, 1, 2) adds 1 and 2
        // and selects 1.
        ServerState st = TestServer.get().state();
        synchronized (st) {
            ServerState.User u = st.userById(userId);
            u.classIds.addAll(Arrays.asList(classIds));
            u.selectedClassId = classIds[0];
            return u;
        }
    }

    private static View popup() {
        // The content of the popup window the app showed last; the sheets and lists of this screen
        // open as popups.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types the code in the find-class sheet, finds the class, then joins it. */
    private static void findAndJoin(String code, String orgName) {
        View sheet = popup();
        ((ClearableEditText2) sheet.findViewById(R.id.lay_class_invite_code)).getEditText().setText(code);
        // The same button finds and then joins: the first click looks the code up, and its text
        // changes to the join label once a class is found.
        TextView button = sheet.findViewById(R.id.btn_find_class);
        button.performClick();
        TestServer.await("class found", () -> "加入班级".contentEquals(button.getText()));
        // The organisation name is checked between the two clicks, while the sheet still shows the
        // class that was found.
        assertEquals(orgName, ((TextView) sheet.findViewById(R.id.tv_org_name)).getText().toString());
        button.performClick();
    }

    @Test
    public void joinClassByInviteCodeShowsItsTaskList() throws Exception {
        // A distinct phone number per test keeps each test's user apart on the shared server.
        int userId = TestServer.logIn("13900160011");
        TaskFragment fragment = showTaskFragment();
        View root = fragment.getView();
        // The query layout being visible means the user has no class yet.
        TestServer.await("no class yet", () -> root.findViewById(R.id.lay_task_query).getVisibility() == View.VISIBLE);

        root.findViewById(R.id.btn_join_class).performClick();
        findAndJoin("dance1", "星光舞蹈中心");

        List<String> tasks = Arrays.asList("周末舞蹈一班", "待完成", "小鸭摇摆", "侧平举");
        TestServer.await("tasks " + tasks, () -> TestServer.visibleTexts(root).containsAll(tasks));
        // The server record must now hold exactly class 1.
        assertEquals(Arrays.asList(1), TestServer.get().state().userById(userId).classIds);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_task_list).getVisibility());
        boolean congratulated = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any dialog that is still showing and names the class passes; |= keeps a match once
            // found.
            congratulated |= d instanceof JoinClassCongratulationsDialog && d.isShowing()
                    && "「周末舞蹈一班」".equals(((TextView) d.findViewById(R.id.tv_class_name)).getText().toString());
        }
        assertTrue(congratulated);
    }

    @Test
    public void taskListsOpenDetailOrRecordsAndSwitchClass() throws Exception {
        int userId = TestServer.logIn("13900160012");
        ServerState.User user = inClasses(userId, 1, 2);
        // one submission for the overdue task 13 (move 102): it lists as done and expired
        ServerState.Practice done = TestServer.practice(userId, 102, 13, 30);
        View root = showTaskFragment().getView();
        // The practice count reads 1 because of the single submission made above.
        TestServer.await("tasks and count", () -> TestServer.visibleTexts(root).containsAll(Arrays.asList("周末舞蹈一班", "小鸭摇摆", "侧平举"))
                && "1".contentEquals(((TextView) root.findViewById(R.id.tv_practice_count)).getText()));

        // a pending task opens its detail
        TestServer.click(root, "小鸭摇摆");
        Intent detail = TestServer.nextStarted(ActionDetailActivity.class);
        // Task 11 and move 101 are the ids the server gives the pending task 小鸭摇摆.
        assertEquals(11, detail.getIntExtra("taskId", 0));
        assertEquals(101, detail.getIntExtra("actionId", 0));

        // an expired done task opens its records, and a record its report
        TestServer.click(root, "已完成");
        TestServer.await("done tasks", () -> TestServer.find(root, "拍手踏步") != null);
        TestServer.click(root, "拍手踏步");
        TestServer.await("its records", () -> ((ViewGroup) popup().findViewById(R.id.rv_list)).getChildCount() == 1);
        ((ViewGroup) popup().findViewById(R.id.rv_list)).getChildAt(0).findViewById(R.id.lay_root).performClick();
        Intent report = TestServer.nextStarted(PracticeReportActivity.class);
        // The report gets the practice's id as a string, not an int extra.
        assertEquals(String.valueOf(done.id), report.getStringExtra("practice_id"));

        // switching class saves the choice and lists that class's tasks
        root.findViewById(R.id.ll_change_class).performClick();
        TestServer.await("the classes", () -> TestServer.find(popup(), "周日街舞二班") != null);
        TestServer.click(popup(), "周日街舞二班");
        TestServer.await("the other class's tasks", () -> TestServer.visibleTexts(root).contains("街舞律动"));
        // user is the server's own record, returned by inClasses, so it shows the saved choice.
        assertEquals(2, user.selectedClassId);
        assertEquals("周日街舞二班", ((TextView) root.findViewById(R.id.tv_class_name)).getText().toString());
        assertFalse(TestServer.visibleTexts(root).contains("小鸭摇摆"));
    }

    @Test
    public void classManagementJoinsQuitsAndClosesWhenNoClassIsLeft() throws Exception {
        int userId = TestServer.logIn("13900160013");
        ServerState.User user = inClasses(userId, 1);
        View root = showTaskFragment().getView();
        // The null check covers the view not being inflated yet when await first polls.
        TestServer.await("the task page", () -> root.findViewById(R.id.txt_join_new_class) != null
                && root.findViewById(R.id.txt_join_new_class).isShown());
        root.findViewById(R.id.txt_join_new_class).performClick();
        // Robolectric only records started intents, so the activity is built by hand from the
        // intent the click started.
        ActivityController<ClassListActivity> controller = Robolectric.buildActivity(ClassListActivity.class,
                TestServer.nextStarted(ClassListActivity.class)).setup();
        ClassListActivity classes = controller.get();
        View list = classes.findViewById(R.id.rv_class);
        TestServer.await("the class list", () -> TestServer.visibleTexts(list).contains("周末舞蹈一班"));

        classes.findViewById(R.id.iv_right).performClick();
        // The upper-case code must still find class 2, as the class ids checked below show.
        findAndJoin("DANCE2", "星光舞蹈中心");
        List<String> rows = Arrays.asList("周末舞蹈一班", "退出班级", "周日街舞二班", "退出班级");
        // equals, not containsAll: the rows must appear in this order, each class name followed by
        // its quit label.
        TestServer.await("both classes listed", () -> TestServer.visibleTexts(list).equals(rows));
        assertEquals("成功加入班级", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, 2), user.classIds);

        for (String name : Arrays.asList("周末舞蹈一班", "周日街舞二班")) {
            View row = (View) TestServer.find(list, name).getParent();
            row.findViewById(R.id.tv_out_class).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            // After the last class is quit the activity finishes, and its row may still be on
            // screen, so either condition ends the wait.
            TestServer.await(name + " quit", () -> classes.isFinishing() || TestServer.find(list, name) == null);
        }
        assertTrue(user.classIds.isEmpty());
        assertTrue(classes.isFinishing());
        // This activity is not held in host, so the test tears it down itself.
        controller.pause().stop().destroy();
    }
}
