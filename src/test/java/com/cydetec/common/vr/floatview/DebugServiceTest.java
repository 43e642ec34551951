/*
 * Drives the example host through text commands under Robolectric and reads the debug window's
 * state from the newest line the host prints after "window show". The first two tests cover the
 * window's tabs, a saved server choice, a collapsed state kept across a reopened page, and the
 * permission route to the window. The last two build the locked log list and the debug list view
 * directly, without a host.
 */
package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.example.Host;
import com.cydetec.common.vr.base.ReentrantLockList;
import com.cydetec.common.vr.floatview.debug.CommonDebugAdapter;
import com.cydetec.common.vr.floatview.debug.CommonDebugModel;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.view.RestorePositionRecycleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The debug window, run from the example host in debug mode. */
@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {
    /**
     * The host fills {server} with its own local server, so the Url that the system tab shows ends
     * in t.html on a loopback address with any port.
     */
    private static final String OPEN = "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"loadingType\":0}";
    private Host host;

    @After
    public void tearDown() {
        // Debug mode is set through a static call, so it is switched off after each test for the
        // tests that follow in the same process.
        RsVrSdk.setDebug(false);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    private String last() {
        return host.output.get(host.output.size() - 1);
    }

    @Test
    public void theDebugWindowShowsThePageAndKeepsTheUsersChoices() throws Exception {
        host = new Host();
        run("wait 2100", "RsVrSdkModule setDebug {\"debug\":true}", "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\","
                + "\"appScheme\":\"demo\",\"userAgent\":\"Demo/1\",\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"t1\"}",
                "overlay allow", OPEN, "wait 2100", "window show");
        // The app id and secret given to init must appear in the system tab; each pipe is escaped
        // because a bare one means alternation in a regex.
        assertTrue(last(), last().matches("window debug tab system: AppId \\| a1 \\| AppSecret \\| s1 \\| Domain \\| \\S+ \\| Url \\| http://127.0.0.1:\\d+/t.html"));

        run("page call callAndBackfeed {\"actionUrl\":\"demo://common/getUserInfo\",\"functionName\":\"u\"}", "window tab bridge", "window show");
        // A bridge entry is a date, a time, the action name, its URL and the function name,
        // followed by more text after a pipe.
        assertTrue(last(), last().matches("window debug tab bridge: [-\\d]+ [:.\\d]+ callAndBackfeed: demo://common/getUserInfo functionName: u \\| .*"));

        run("window server https://app-gateway-jp.example");
        // Choosing a server in the window stores it under the key urlDebug in the cross-process
        // preferences.
        assertEquals("https://app-gateway-jp.example", SPCrossingProcessUtil.get("urlDebug", null));

        // Collapsing, closing the page and opening it again must keep both the collapsed state and
        // the chosen server.
        run("window shift", "back", "wait 2100", OPEN, "window show");
        assertTrue(last(), last().startsWith("window debug collapsed button \"展开\" server https://app-gateway-jp.example"));
        run("window shift", "window show");
        // After expanding, the expanded-state line is not the newest output, so the line before it
        // is checked.
        assertTrue(host.output.get(host.output.size() - 2).startsWith("window debug expanded button \"收起\""));
    }

    @Test
    public void theOverlayPermissionGrantedInTheSettingsShowsTheDebugWindow() throws Exception {
        host = new Host();
        run("wait 2100", "RsVrSdkModule setDebug {\"debug\":true}", "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\","
                + "\"appScheme\":\"demo\",\"userAgent\":\"Demo/1\",\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"t1\"}",
                "permissions grant android.permission.SYSTEM_ALERT_WINDOW", OPEN, "window show");
        assertFalse(host.output.stream().anyMatch(l -> l.startsWith("dialog ")));
        // Granting the system alert window permission through the permissions command is enough:
        // no dialog line appears and the window shows expanded.
        assertTrue(host.output.stream().anyMatch(l -> l.startsWith("window debug expanded")));
    }

    @Test
    public void theLockedListGivesACopyThatAnotherThreadsWriteLeavesAlone() throws Exception {
        ReentrantLockList<String> logs = new ReentrantLockList<>(new String[]{"a", "b"});
        Iterator<?> reading = logs.getList().iterator();
        reading.next();
        // The write runs on another thread after the iterator was taken; join makes sure it has
        // finished before the next read, which must still yield b.
        Thread writer = new Thread(() -> logs.add("c"));
        writer.start();
        writer.join();
        assertEquals("b", reading.next());
    }

    @Test
    public void aDebugListThatLosesAllItsRowsKeepsNoPosition() {
        RestorePositionRecycleView list = new RestorePositionRecycleView(RuntimeEnvironment.getApplication());
        List<CommonDebugModel> rows = new ArrayList<>();
        rows.add(new CommonDebugModel("", "row", true));
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new CommonDebugAdapter(rows));
        layout(list);
        // The rows are cleared, the adapter is told, and the list is laid out again; no child may
        // remain from the earlier position.
        rows.clear();
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertEquals(0, list.getChildCount());
    }

    private static void layout(View view) {
        // Exact 400 by 400 specs give the list a real size, so the first layout creates a child
        // for the single row.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }
}
