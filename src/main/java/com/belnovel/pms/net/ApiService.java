/*
 * Retrofit declaration of the app's HTTP endpoints: each method POSTs its @Body to the given path,
 * relative to the base URL of the Retrofit instance that creates the proxy, and returns an RxJava
 * Observable of the parsed reply. Calls without parameters take a PostEmpty, and methods taking a
 * String expect JSON text, which ApiWrapperDCPMS builds with Gson. Changing a path or return type
 * here changes what every matching wrapper sends or parses.
 */
package com.belnovel.pms.net;

import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.pms.net.model.ClientRegisterResult;
import com.belnovel.pms.net.model.CommonResult;
import com.belnovel.pms.net.model.DcMonthIncome;
import com.belnovel.pms.net.model.FunctionsResult;
import com.belnovel.pms.net.model.OwnerDcOrder;
import com.belnovel.pms.net.model.PagerBody;
import com.belnovel.pms.net.model.PostEmpty;
import com.belnovel.pms.net.model.RMRestFull;
import com.belnovel.pms.net.model.RoomModelDetailRestFull;
import com.belnovel.pms.net.model.User;
import com.belnovel.pms.net.model.Version;
import com.belnovel.pms.net.model.body.ClientRegisterBody;
import com.belnovel.pms.net.model.body.ModifyOwnerRMBody;
import com.belnovel.pms.net.model.body.ModifyOwnerRMPriceBody;
import com.belnovel.pms.net.model.body.OrderOperationBody;
import com.belnovel.pms.net.model.body.UserBody;
import com.belnovel.pms.net.model.body.ValidationCodeBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 接口服务
 */

public interface ApiService {


    /**
     * Version check and client registration live under svr/fx/client and end in /1, unlike the /0
     * endpoints further down; the suffix is part of the path and must stay as written.
     */
    @POST("svr/fx/client/isVersionUpdate/1")
    Observable<Version> isVersionUpdate(@Body PostEmpty userBody);

    @POST("svr/fx/client/doClientRegister/1")
    Observable<ClientRegisterResult> doClientRegister(@Body ClientRegisterBody userBody);

    /**
     * Login and register parse the reply as User, while the password, mobile and profile updates
     * that also take UserBody parse only the generic RestFullApi.
     */
    @POST("api/user/unified/login")
    Observable<User> login(@Body UserBody userBody);

    @POST("svr/user/operator/unifiedResetPassword")
    Observable<RestFullApi> updatePassword(@Body UserBody userBody);

    @POST("api/user/auth/register")
    Observable<User> register(@Body UserBody userBody);

    @POST("api/user/auth/logout")
    Observable<RestFullApi> logout(@Body PostEmpty postEmpty);

    @POST("api/user/auth/refreshUserToken")
    Observable<RestFullApi> refreshUserToken(@Body PostEmpty postEmpty);

    @POST("api/user/auth/resetPassword")
    Observable<RestFullApi> resetPassword(@Body UserBody userBody);

    /**
     * The body is JSON text carrying mobilePhone and password, built by
     * ApiWrapperDCPMS.verifyMobile.
     */
    @POST("api/user/auth/verifyMobile")
    Observable<RestFullApi> verifyMobile(@Body String body);

    @POST("api/user/auth/updateMobilephone")
    Observable<RestFullApi> updateMobilephone(@Body UserBody userBody);

    @POST("api/user/auth/searchUserInfo")
    Observable<User> searchUserInfo(@Body PostEmpty body);

    @POST("api/user/auth/modUserInfo")
    Observable<RestFullApi> modUserInfo(@Body UserBody userBody);

    @POST("api/main/message/sendValidationCode/0")
    Observable<RestFullApi> sendValidationCode(@Body ValidationCodeBody body);

    @POST("api/dcorder/order/searchListOwnerDcOrder/0")
    Observable<OwnerDcOrder> searchListOwnerDcOrder(@Body PagerBody body);

    /**
     * Takes JSON text with a numeric orderId; the capitalised method name is called as-is by
     * ApiWrapperDCPMS.
     */
    @POST("api/dcorder/order/searchDetailOwnerDcOrder/0")
    Observable<CommonResult> SearchDetailOwnerDcOrder(@Body String body);

    @POST("api/dcorder/order/confirmOwnerOrderRoom/0")
    Observable<RestFullApi> confirmOwnerOrderRoom(@Body OrderOperationBody operationBody);

    @POST("api/dcproduct/unit/searchListOwnerRM/0")
    Observable<RMRestFull> searchListOwnerRM(@Body PostEmpty postEmpty);

    /**
     * Takes JSON text with roomModelId, checkInDate and checkOutDate, and parses into the same
     * RMRestFull type as searchListOwnerRM.
     */
    @POST("api/dcproduct/roommodel/searchListRMCalendar/0")
    Observable<RMRestFull> searchListRMCalendar(@Body String body);

    /**
     * Takes JSON text with roomModelId, baseSalePrice and baseStock instead of a body class.
     */
    @POST("api/dcproduct/unit/modifyOwnerRMBasePriceStock/0")
    Observable<RestFullApi> modifyOwnerRMBasePriceStock(@Body String body);

    @POST("api/dcproduct/unit/modifyOwnerRMPrice/0")
    Observable<RestFullApi> modifyOwnerRMPrice(@Body ModifyOwnerRMPriceBody modifyOwnerRMPriceBody);

    @POST("api/dcproduct/roommodel/searchDetailRMInfo/0")
    Observable<RoomModelDetailRestFull> searchDetailRMInfo(@Body String body);

    @POST("api/dcproduct/unit/modifyOwnerRMStock/0")
    Observable<RestFullApi> modifyOwnerRMStock(@Body ModifyOwnerRMBody modifyOwnerRMBody);

    @POST("svr/user/fxauth/searchListFunctions")
    Observable<FunctionsResult> searchListFunctions(@Body String body);

    /**
     * The wrapper reads groupFunctionList from this reply and bizLineList from the
     * searchListFunctions reply, though both parse into FunctionsResult.
     */
    @POST("svr/user/fxauth/searchListGroupFunctions")
    Observable<FunctionsResult> searchListGroupFunctions(@Body String body);

    /**
     * The reply is parsed as PostEmpty and dropped by the wrapper, which fires this call without
     * waiting.
     */
    @POST("svr/user/fxauth/delOperatorCache")
    Observable<PostEmpty> delOperatorCache(@Body String body);

    /**
     * Both income queries page with PagerBody and parse into DcMonthIncome.
     */
    @POST("api/merchant/income/searchDCMonthIncomeListByOId")
    Observable<DcMonthIncome> searchDCMonthIncomeListByOId(@Body PagerBody pagerBody);

    @POST("api/merchant/income/searchDCIncomeListByOId")
    Observable<DcMonthIncome> searchDCIncomeListByOId(@Body PagerBody pagerBody);



}
