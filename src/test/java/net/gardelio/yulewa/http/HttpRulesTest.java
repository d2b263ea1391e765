/*
 * Each test posts one API request through send(), which waits until HTTPLoader has called back,
 * then checks which callback ran. A success hands the answer's data to handleResult as JSON, and a
 * failure hands a code and a CommonRespInfo to handleFailure; some failure codes also show a
 * toast. The codes checked are 1 for an unknown user or an unserved path, 2 for an SMS that cannot
 * go out, 3 for an unissued token and 5 for a wrong password.
 */
package net.gardelio.yulewa.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import net.gardelio.yulewa.JobTest;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.ShowerModel;
import net.gardelio.yulewa.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

/** HTTPLoader's handling of the answer codes and Post's parameters, against the server's checks. */
public class HttpRulesTest extends JobTest {

    /** Records what HTTPLoader hands on. */
    private static class Recorder extends IHttpSuccess.SimpleHandle {
        /**
         * Each field stays null until its callback runs, which is how send() knows an answer came;
         * failure is boxed so that null can mean none.
         */
        String result;
        Integer failure;
        String message;

        @Override
        public void handleResult(int tag, String response) {
            result = response;
        }

        @Override
        public void handleFailure(int errorNo, CommonRespInfo respInfo) {
            failure = errorNo;
            message = respInfo.getRespMsg();
        }
    }

    /**
     * Posts with the application context and idles the host until either field is set, so the
     * asserts run only after a callback.
     */
    private static Recorder send(API.Post post) {
        final Recorder recorder = new Recorder();
        post.post(RuntimeEnvironment.getApplication(), recorder);
        Host.idleUntil("an answer", () -> recorder.result != null || recorder.failure != null);
        return recorder;
    }

    @Test
    public void successPassesTheDataAndFailuresReachOnlySimpleHandles() {
        Recorder ok = send(loginRequest("13800000001", "123456"));
        assertEquals(1001, JSON.parseObject(ok.result, UserModel.class).getUserId());

        Recorder unknown = send(loginRequest("13899999999", "123456"));
        assertEquals(Integer.valueOf(1), unknown.failure);

        // A lambda handler is not a SimpleHandle, so the unknown-user failure must not reach it;
        // waiting on the later login gives that failure time to arrive before called[0] is
        // checked.
        final boolean[] called = {false};
        loginRequest("13899999999", "123456").post(RuntimeEnvironment.getApplication(), (tag, response) -> called[0] = true);
        Recorder after = send(loginRequest("13800000001", "123456"));
        assertEquals(1001, JSON.parseObject(after.result, UserModel.class).getUserId());
        assertFalse(called[0]);
    }

    @Test
    public void anErrorStatusReachesSimpleHandlesAsAFailure() {
        // An anonymous subclass is enough to post a bare path that the server does not serve.
        Recorder failed = send(new API.Post("/api/not-served") {
        });
        assertEquals(Integer.valueOf(1), failed.failure);
        assertNull(failed.result);
    }

    @Test
    public void wrongPasswordAnswersCode5WithItsToast() {
        Recorder wrong = send(loginRequest("13800000001", "654321"));
        assertEquals(Integer.valueOf(5), wrong.failure);
        assertNull(wrong.result);
        // ShadowToast keeps the last toast shown, so the code-5 message the user sees can be read
        // back.
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenTheServerDidNotIssueAnswersCode3() {
        UserModel user = new UserModel();
        user.setUserId(1001);
        user.setToken("not-issued");
        // The user stored on the application is the one UserRole is sent as, here with a token the
        // server never gave out.
        YLWapplication.getInstance().setUser(user);
        Recorder role = send(new API.UserRole());
        assertEquals(Integer.valueOf(3), role.failure);
        assertEquals("Token失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paramsAreSentTrimmed() {
        // The padded phone still matches user 1001, which holds only if the value is trimmed
        // before sending.
        Recorder ok = send(loginRequest(" 13800000001 ", "123456"));
        assertEquals(1001, JSON.parseObject(ok.result, UserModel.class).getUserId());
    }

    @Test
    public void anSmsTheServerCannotSendAnswersCode2() {
        API.UserSendSMS sms = new API.UserSendSMS();
        sms.phone = "12345";
        sms.type = 1;
        Recorder failed = send(sms);
        assertEquals(Integer.valueOf(2), failed.failure);
        // The reason is read from the CommonRespInfo handed to handleFailure, not from a toast.
        assertEquals("短信发送失败，手机号格式不正确", failed.message);
    }

    @Test
    public void pagedListsAnswerOnePageAndTheCountOfPages() {
        PageModel<ShowerModel> first = performers(1);
        PageModel<ShowerModel> second = performers(2);
        assertEquals(2, first.getList().size());
        assertEquals(2, first.getNextPage());
        assertTrue(first.getTotalPage() >= 2);
        assertFalse(first.getList().get(0).getUserId().equals(second.getList().get(0).getUserId()));
    }

    /**
     * Two per page keeps a page smaller than the list; the TypeReference carries PageModel's
     * element type, which a plain class literal cannot.
     */
    private static PageModel<ShowerModel> performers(int page) {
        API.ShowData data = new API.ShowData();
        data.page = page;
        data.perPage = 2;
        return JSON.parseObject(call(data), new TypeReference<PageModel<ShowerModel>>() {
        });
    }
}
