package com.nordavia.ai.view.main.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.junit.Test;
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

    private ActivityController<FragmentActivity> host;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @After
    public void close() {
        if (host != null) host.pause().stop().destroy();
    }

    private TaskFragment showTaskFragment() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // the app has been up a while: TaskFragment drops checks within 1 s of the clock's start
        TestServer.idleFor(1000);
        TaskFragment fragment = (TaskFragment) TaskFragment.newInstance();
        fragment.setUserVisibleHint(true);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestServer.idleFor(1500);
        return fragment;
    }

    /** Puts the user in the given classes, the first one selected. */
    private static ServerState.User inClasses(int userId, Integer... classIds) throws Exception {
        ServerState st = TestServer.get().state();
        synchronized (st) {
            ServerState.User u = st.userById(userId);
            u.classIds.addAll(Arrays.asList(classIds));
            u.selectedClassId = classIds[0];
            return u;
        }
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Types the code in the find-class sheet, finds the class, then joins it. */
    private static void findAndJoin(String code, String orgName) {
        View sheet = popup();
        ((ClearableEditText2) sheet.findViewById(R.id.lay_class_invite_code)).getEditText().setText(code);
        TextView button = sheet.findViewById(R.id.btn_find_class);
        button.performClick();
        TestServer.idleFor(1000);
        assertEquals(orgName, ((TextView) sheet.findViewById(R.id.tv_org_name)).getText().toString());
        assertEquals("加入班级", button.getText().toString());
        button.performClick();
        TestServer.idleFor(1500);
    }

    @Test
    public void joinClassByInviteCodeShowsItsTaskList() throws Exception {
        int userId = TestServer.logIn("13900160011");
        TaskFragment fragment = showTaskFragment();
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_task_query).getVisibility());

        root.findViewById(R.id.btn_join_class).performClick();
        findAndJoin("dance1", "星光舞蹈中心");

        assertEquals(Arrays.asList(1), TestServer.get().state().userById(userId).classIds);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_task_list).getVisibility());
        List<String> texts = TestServer.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("周末舞蹈一班", "待完成", "小鸭摇摆", "侧平举")));
        boolean congratulated = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            congratulated |= d instanceof JoinClassCongratulationsDialog && d.isShowing()
                    && "「周末舞蹈一班」".equals(((TextView) d.findViewById(R.id.tv_class_name)).getText().toString());
        }
        assertTrue(congratulated);
    }

    @Test
    public void taskListsOpenDetailOrRecordsAndSwitchClass() throws Exception {
        int userId = TestServer.logIn("13900160012");
        ServerState.User user = inClasses(userId, 1, 2);
        ServerState st = TestServer.get().state();
        ServerState.Practice done = new ServerState.Practice();
        synchronized (st) {
            // one submission for the overdue task 13 (move 102): it lists as done and expired
            done.id = st.practices.size() + 1;
            done.userId = userId;
            done.moveId = 102;
            done.taskId = 13;
            done.score = 88;
            done.duration = 30;
            done.createdAt = done.endTime = System.currentTimeMillis();
            st.practices.add(done);
        }
        View root = showTaskFragment().getView();
        List<String> texts = TestServer.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("周末舞蹈一班", "小鸭摇摆", "侧平举")));
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_practice_count)).getText().toString());

        // a pending task opens its detail
        click(root, "小鸭摇摆");
        Intent detail = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11, detail.getIntExtra("taskId", 0));
        assertEquals(101, detail.getIntExtra("actionId", 0));

        // an expired done task opens its records, and a record its report
        click(root, "已完成");
        TestServer.idleFor(300);
        click(root, "拍手踏步");
        TestServer.idleFor(1000);
        ViewGroup records = popup().findViewById(R.id.rv_list);
        assertEquals(1, records.getChildCount());
        records.getChildAt(0).findViewById(R.id.lay_root).performClick();
        Intent report = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(PracticeReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(String.valueOf(done.id), report.getStringExtra("practice_id"));

        // switching class saves the choice and lists that class's tasks
        root.findViewById(R.id.ll_change_class).performClick();
        TestServer.idleFor(200);
        click(popup(), "周日街舞二班");
        TestServer.idleFor(1500);
        assertEquals(2, user.selectedClassId);
        assertEquals("周日街舞二班", ((TextView) root.findViewById(R.id.tv_class_name)).getText().toString());
        texts = TestServer.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("街舞律动"));
        assertFalse(texts.contains("小鸭摇摆"));
    }

    @Test
    public void classManagementJoinsQuitsAndClosesWhenNoClassIsLeft() throws Exception {
        int userId = TestServer.logIn("13900160013");
        ServerState.User user = inClasses(userId, 1);
        View root = showTaskFragment().getView();
        root.findViewById(R.id.txt_join_new_class).performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ClassListActivity> controller = Robolectric.buildActivity(ClassListActivity.class, next).setup();
        ClassListActivity classes = controller.get();
        TestServer.idleFor(1000);
        View list = classes.findViewById(R.id.rv_class);
        assertTrue(TestServer.visibleTexts(list).contains("周末舞蹈一班"));

        classes.findViewById(R.id.iv_right).performClick();
        findAndJoin("DANCE2", "星光舞蹈中心");
        assertEquals("成功加入班级", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, 2), user.classIds);
        assertEquals(Arrays.asList("周末舞蹈一班", "退出班级", "周日街舞二班", "退出班级"), TestServer.visibleTexts(list));

        for (String name : Arrays.asList("周末舞蹈一班", "周日街舞二班")) {
            View row = (View) find(list, name).getParent();
            row.findViewById(R.id.tv_out_class).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            TestServer.idleFor(1500);
        }
        assertTrue(user.classIds.isEmpty());
        assertTrue(classes.isFinishing());
        controller.pause().stop().destroy();
    }
}
