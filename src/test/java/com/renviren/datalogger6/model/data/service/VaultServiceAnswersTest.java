/*
 * Checks how VaultService turns the server's JSON into app objects without a network exchange.
 * AnsweringVaultService overrides the three request methods to return a fixed body and record the
 * URL, body and ticket they received. AsyncTasks are made to run on the calling thread, so each
 * request finishes inside the call. onlyResult then runs the main looper so the queued callback
 * delivers into results. Each test checks both what was sent and how the answer's fields were
 * read, including coordinate conversion, note ordering and single-object arrays.
 */
package com.renviren.datalogger6.model.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.vault.JointCoordinate;
import com.renviren.datalogger6.model.data.vault.JointDetail;
import com.renviren.datalogger6.model.data.vault.JointNote;
import com.renviren.datalogger6.model.data.vault.ReportPicture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The vault's JSON answers, read by VaultService's own tasks into the app's response classes. The
 * vault host resolves on this machine (localhost); only the HTTP exchange is answered here, by a
 * VaultService whose request methods return the server's text.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultServiceAnswersTest {

    /**
     * Receives every callback result. JUnit builds a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<Object> results = new ArrayList<>();

    /** Answers every request with the given body, and notes what was asked. */
    private class AnsweringVaultService extends VaultService {
        /**
         * The single reply given to whichever request method runs.
         */
        private final String answer;
        /**
         * Hold the last request's URL, body and ticket. body stays null for doGetRequest, and
         * ticket stays null for doPost.
         */
        String url;
        String body;
        String ticket;

        AnsweringVaultService(String answer) {
            // Results go straight into the outer results list.
            super(results::add);
            this.answer = answer;
        }

        @Override
        protected String doPost(String url, String body) {
            this.url = url;
            this.body = body;
            return answer;
        }

        @Override
        protected String doGetRequest(String url, String ticket) {
            this.url = url;
            this.ticket = ticket;
            return answer;
        }

        @Override
        protected String doPostJson(String url, String body, String ticket, String httpMethod) {
            this.url = url;
            this.body = body;
            this.ticket = ticket;
            return answer;
        }
    }

    @Before
    public void runTasksInPlace() {
        // Running AsyncTask work in place makes each request method finish before the test's next
        // line; only delivery of the result stays on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreTasks() {
        // Puts the default executor back so the override does not carry into other tests.
        ShadowPausedAsyncTask.reset();
    }

    private Object onlyResult() {
        // Callbacks are posted to the main looper, so it is drained before counting; exactly one
        // result must arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void tokenAnswerBecomesSecurityToken() {
        AnsweringVaultService vault = new AnsweringVaultService(
                "{\"securityToken\":{\"token\":\"4f1c9a\",\"userId\":17}}\n");

        vault.requestSecurityToken("jo smith", "pa ss");

        VaultSecurityToken token = (VaultSecurityToken) onlyResult();
        assertEquals("4f1c9a", token.getToken());
        assertEquals(Integer.valueOf(17), token.getUserId());
        // The user name is percent-encoded into the path ("jo smith" becomes "jo%20smith"). The
        // password is form-encoded into the body ("pa ss" becomes "pa+ss").
        assertTrue(vault.url, vault.url.endsWith("/dv/rest/api/token/jo%20smith"));
        assertEquals("pa+ss", vault.body);
    }

    @Test
    public void jointDetailAnswerBecomesJointDetail() {
        AnsweringVaultService vault = new AnsweringVaultService("{\"jointDetail\":{\"id\":501,\"jointNumber\":12,"
                + "\"locLat\":45.0535,\"locLon\":-73.9917,\"operatorId\":\"OP-7\",\"machineId\":\"M-3\","
                + "\"machineModel\":\"Model 412\",\"fusionSpec\":\"BUTT_ASTM_F2620\",\"jobId\":\"Main St\","
                + "\"fusionDate\":\"2024-03-05T14:30:00\","
                + "\"coordinates\":[{\"latitude\":\"45\u00B03'12.6\\\"N\",\"longitude\":\"73\u00B059'30\\\"W\"}],"
                + "\"notes\":[{\"id\":2,\"jointId\":501,\"note\":\"second<br/>line\",\"create\":\"2024-03-05T15:00:00\"},"
                + "{\"id\":1,\"jointId\":501,\"note\":\"first\",\"create\":\"2024-03-05T14:45:00\"}],"
                + "\"pictures\":{\"id\":88,\"description\":\"bead\"}}}");

        vault.getJointReport("4f1c9a", 501);

        JointDetail detail = (JointDetail) onlyResult();
        assertTrue(vault.url, vault.url.endsWith("/dv/rest/api/jointdetail/501"));
        // The token is sent along as the request's ticket.
        assertEquals("4f1c9a", vault.ticket);
        assertEquals(Integer.valueOf(501), detail.getId());
        assertEquals("12", detail.getStrJointNumber());
        assertEquals("OP-7", detail.getOperatorId());
        assertEquals("Model 412", detail.getMachineModel());
        // A plain numeric locLat is kept as a BigDecimal equal to 45.0535.
        assertEquals(BigDecimal.valueOf(45.0535), detail.getLocLat());
        // Only the presence of the parsed fusion date is checked, not its exact instant.
        assertNotNull(detail.getFusionDate());

        JointCoordinate coordinate = detail.getCoordinates().iterator().next();
        // The coordinate keeps its degree-minute-second text and also converts it: 45 + 3/60 +
        // 12.6/3600 = 45.0535.
        assertEquals("45\u00B03'12.6\"N", coordinate.getLatString());
        assertEquals(45.0535, coordinate.getLocLat().doubleValue(), 1e-9);
        // West makes the longitude negative: 73 + 59/60 + 30/3600 = 73.991667, so the result is
        // -73.991667.
        assertEquals(-73.991667, coordinate.getLocLon().doubleValue(), 1e-6);

        // Notes come oldest first, with <br/> turned into a line break.
        List<String> notes = new ArrayList<>();
        for (JointNote note : detail.getNotes()) {
            notes.add(note.getId() + ":" + note.getNote());
        }
        assertEquals(Arrays.asList("1:first", "2:second\nline"), notes);

        // A single picture object counts like a one-element array.
        ReportPicture picture = detail.getPictures().get(0);
        assertEquals(Integer.valueOf(88), picture.getId());
        assertEquals("bead", picture.getDescription());
        // getPicIds gathers the ids of the pictures, here just 88.
        assertEquals(Arrays.asList(88), detail.getPicIds());
    }

    @Test
    public void jointListAnswerBecomesVaultJointDetails() {
        AnsweringVaultService vault = new AnsweringVaultService("{\"jointOneSubset\":["
                + "{\"id\":502,\"jointNumber\":13,\"ownerId\":17,\"ownerAccountName\":\"demo\",\"jobId\":\"Main St\","
                + "\"operatorId\":\"OP-7\",\"machineId\":\"M-3\",\"fusionDate\":\"2024-03-06T09:00:00\","
                + "\"lastUpdate\":\"2024-03-06T09:10:00\",\"locLat\":45.5,\"locLon\":-73.5},"
                + "{\"id\":501,\"jointNumber\":12,\"ownerId\":17}]}");

        // A null start id is sent as fromId:0, and 600 becomes toId, as the body check below
        // shows.
        vault.listJointReports("4f1c9a", null, 600);

        @SuppressWarnings("unchecked")
        List<VaultJointDetail> joints = (List<VaultJointDetail>) onlyResult();
        assertEquals("{jointSubset: {fromId:0,toId:600}}", vault.body);
        assertEquals("4f1c9a", vault.ticket);
        assertEquals(2, joints.size());
        VaultJointDetail first = joints.get(0);
        assertEquals(Integer.valueOf(502), first.getId());
        assertEquals(Integer.valueOf(13), first.getJointNumber());
        assertEquals(Integer.valueOf(17), first.getOwnerId());
        assertEquals("demo", first.getOwnerAccountName());
        assertEquals("M-3", first.getMachineId());
        assertEquals(BigDecimal.valueOf(-73.5), first.getLocLon());
        assertNotNull(first.getLastUpdate());
        // Missing coordinates and dates stay null.
        assertNull(joints.get(1).getLocLat());
        assertNull(joints.get(1).getFusionDate());
    }
}
