package com.belnovel.framework.net.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnovel.framework.net.ApiWrapper;
import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.ex.SubAPICallback;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.net.model.ClientRegisterResult;

import org.junit.Test;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/** With mock data on, a request marked /mock_data is answered from assets/mock/. */
public class MockDataJobTest extends JobSupport {

    /** The app's registration call, marked for mock data. */
    interface MockApi {
        @POST("svr/fx/client/doClientRegister/1/mock_data")
        Observable<ClientRegisterResult> register(@Body Object body);

        @POST("svr/fx/client/isVersionUpdate/1/mock_data")
        Observable<ClientRegisterResult> versionUpdate(@Body Object body);
    }

    @Test
    public void markedRequestsAreAnsweredFromAssets() {
        // the app's own registration at start must not land in the middle of the count below
        waitRegistered();
        MockApi api = ApiWrapper.getRetrofitV2().create(MockApi.class);
        RetrofitCjiaM.getInstance().setMockData(true);
        int clients = server.state.clients.size();
        Object[] answer = new Object[1];
        api.register(new Object()).subscribe(callback(answer));
        assertEquals("mock-client", ((ClientRegisterResult) answer[0]).clientId);
        assertEquals(clients, server.state.clients.size());

        // no mock file for this one
        api.versionUpdate(new Object()).subscribe(callback(answer));
        assertEquals(AppException.ErrorType.SERVER, ((AppException) answer[0]).type);
        assertTrue(((AppException) answer[0]).getMessage(), ((AppException) answer[0]).getMessage().contains("502 找不到mock数据文件"));

        // with mock data off, the request goes to the backend without its mark
        RetrofitCjiaM.getInstance().setMockData(false);
        api.register(new Object()).subscribe(callback(answer));
        assertTrue(server.state.clients.containsKey(((ClientRegisterResult) answer[0]).clientId));
    }

    /** Keeps what the call ends with: its result or its error. The calls run on this thread. */
    private static SubAPICallback<ClientRegisterResult> callback(Object[] answer) {
        return new SubAPICallback<ClientRegisterResult>() {
            @Override
            protected void onError(AppException e) {
                answer[0] = e;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(ClientRegisterResult result) {
                answer[0] = result;
            }
        };
    }
}
