/*
 * Static entry points that turn the Retrofit ApiService into RxJava calls. Every request method
 * here gets its proxy through getApiV2 and composes RxSchedulerHelper.io_main() onto the call;
 * callers that need a value subscribe to the returned Observable, while delOperatorCache,
 * refreshUserToken and searchListFunctions subscribe themselves and ignore failures. Where an
 * endpoint takes a String body, the wrapper builds a Gson JsonObject and sends its text.
 * loginWithFunc chains login into searchListGroupFunctions, which fills AppCache's function list
 * and reduces the granted function numbers to an AnalysisFunctionResult.
 */
package com.belnovel.pms.net;

import com.belnovel.framework.net.ApiWrapper;
import com.belnovel.framework.net.RxSchedulerHelper;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.net.model.ClientRegisterResult;
import com.belnovel.pms.net.model.CommonResult;
import com.belnovel.pms.net.model.DcMonthIncome;
import com.belnovel.pms.net.model.Function;
import com.belnovel.pms.net.model.FunctionGroup;
import com.belnovel.pms.net.model.FunctionNumber;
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
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * getRetrofit and getRetrofitV2 come from ApiWrapper; all members here are static.
 */
public class ApiWrapperDCPMS extends ApiWrapper {
    /**
     * Builds an ApiService proxy from getRetrofit's instance; Retrofit.create makes a fresh proxy
     * on each call.
     */
    public static ApiService getApi() {
        return getRetrofit().create(ApiService.class);
    }

    /**
     * Same as getApi but over getRetrofitV2, which every request method in this class uses.
     */
    public static ApiService getApiV2() {
        return getRetrofitV2().create(ApiService.class);
    }

    public static Observable<Version> isVersionUpdate(PostEmpty empty) {
        return getApiV2().isVersionUpdate(empty).compose(RxSchedulerHelper.<Version>io_main());
    }

    public static Observable<ClientRegisterResult> doClientRegister(ClientRegisterBody userBody) {
        return getApiV2().doClientRegister(userBody).compose(RxSchedulerHelper.<ClientRegisterResult>io_main());
    }

    public static Observable<User> login(UserBody userBody) {
        return getApiV2().login(userBody).compose(RxSchedulerHelper.<User>io_main());
    }

    /**
     * Chains login and function lookup into one Observable. After login succeeds, the flatMap
     * hands the User to DCPMSApplation.login, starts delOperatorCache with the token read back
     * from UserCenter, and returns searchListGroupFunctions for user.userToken, whose result
     * becomes the single emission. delOperatorCache runs on its own subscription, so the lookup
     * neither waits for it nor sees its failures; a failed login or lookup reaches the caller's
     * onError.
     */
    public static Observable<AnalysisFunctionResult> loginWithFunc(UserBody userBody) {
        return getApiV2().login(userBody).compose(RxSchedulerHelper.<User>io_main()).flatMap(new Func1<User, Observable<AnalysisFunctionResult>>() {
            @Override
            public Observable<AnalysisFunctionResult> call(User user) {
                // Runs before delOperatorCache so that UserCenter is read only after the
                // application has taken in this login.
                DCPMSApplation.getInstance().login(user);
                delOperatorCache(UserCenter.instance().getUserToken());
                return searchListGroupFunctions(user.userToken);
            }
        });
    }

    /**
     * Sends {"userToken": token} and maps the reply to one AnalysisFunctionResult. Every
     * functionNumber from every group goes into AppCache's function list, and the bizLine values
     * pick the module: only 20 gives 3, only other values gives 2, both give 4, none gives 0 with
     * logicIsLogin false. Example: bizLines 20 and 7 give 4; 7 and null give 2.
     */
    public static Observable<AnalysisFunctionResult> searchListGroupFunctions(String userToken) {
        JsonObject object = new JsonObject();
        object.addProperty("userToken", userToken);
        return getApiV2().searchListGroupFunctions(object.toString()).compose(RxSchedulerHelper.<FunctionsResult>io_main()).flatMap(new Func1<FunctionsResult, Observable<AnalysisFunctionResult>>() {
            @Override
            public Observable<AnalysisFunctionResult> call(final FunctionsResult functionsResult) {
                // Observable.create computes the result synchronously when flatMap subscribes,
                // emits exactly one value, then completes.
                return Observable.create(new Observable.OnSubscribe<AnalysisFunctionResult>() {
                    @Override
                    public void call(Subscriber<? super AnalysisFunctionResult> subscriber) {
                        AnalysisFunctionResult result = new AnalysisFunctionResult();
                        // A null reply, null list or empty list skips the loop and leaves AppCache
                        // untouched, giving logicIsLogin false and whichModule 0.
                        if (functionsResult != null && functionsResult.groupFunctionList != null && functionsResult.groupFunctionList.size() > 0) {
                            boolean hasBizLine20 = false;//BizLine = 20
                            boolean hasOtherBizLine = false;//BizLine != 20
                            ArrayList<String> list = new ArrayList<>();

                            for (FunctionGroup functionGroup : functionsResult.groupFunctionList) {
                                // The null check sits in the loop condition, so a group without a
                                // functionNumberList is skipped; i <= size() - 1 is the same bound
                                // as i < size().
                                for (int i = 0; functionGroup.functionNumberList != null && i <= functionGroup.functionNumberList.size() - 1; i++) {
                                    FunctionNumber functionNumber = functionGroup.functionNumberList.get(i);
                                    // Numbers are added in order with duplicates kept, even when
                                    // bizLine is null.
                                    list.add(functionNumber.functionNumber);
                                    // A null bizLine sets neither flag, so entries that all lack
                                    // bizLine still end in whichModule 0.
                                    if (functionNumber.bizLine != null && functionNumber.bizLine == 20) {
                                        hasBizLine20 = true;
                                    } else if (functionNumber.bizLine != null && functionNumber.bizLine != 20) {
                                        hasOtherBizLine = true;
                                    }
                                }
                            }
                            // Replaces the cached list with this one, which is stored even when
                            // the flags lead to logicIsLogin false.
                            AppCache.getInstance().setFunctionList(list);

                            // The four branches cover every flag combination, so both fields of
                            // the result are always set here.
                            if (hasBizLine20 && hasOtherBizLine) {
                                result.logicIsLogin = true;
                                result.whichModule = 4;//都存在
                            } else if (hasBizLine20 && !hasOtherBizLine) {
                                result.logicIsLogin = true;
                                result.whichModule = 3;//BizLine = 20
                            } else if (!hasBizLine20 && hasOtherBizLine) {
                                result.logicIsLogin = true;
                                result.whichModule = 2;//BizLine != 20
                            } else if (!hasBizLine20 && !hasOtherBizLine) {
                                result.logicIsLogin = false;
                                result.whichModule = 0;
                            }
                        } else {
                            result.logicIsLogin = false;
                            result.whichModule = 0;
                        }

                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Both fields are boxed, but searchListGroupFunctions sets each on every path, so its results
     * never carry null.
     */
    public static class AnalysisFunctionResult {
        public Boolean logicIsLogin;//是否有带业务线的功能编号
        public Integer whichModule;//0：无 2：BizLine != 20，3：BizLine = 20，4：都存在
    }

    /**
     * Fire-and-forget variant that reads bizLineList instead of groups and yields no module
     * result. Unlike searchListGroupFunctions, a null reply or null bizLineList still overwrites
     * AppCache with an empty list, while a failed request leaves the cache as it was.
     */
    public static void searchListFunctions(final String userToken) {
        JsonObject object = new JsonObject();
        object.addProperty("userToken", userToken);
        getApiV2().searchListFunctions(object.toString()).compose(RxSchedulerHelper.<FunctionsResult>io_main()).subscribe(new Subscriber<FunctionsResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(FunctionsResult functionsResult) {
                ArrayList<String> list = new ArrayList<>();
                if (functionsResult != null && functionsResult.bizLineList != null) {
                    for (Function function : functionsResult.bizLineList) {
                        // Entries whose functionNumberList is null or empty add nothing; the
                        // strings are appended whole with addAll.
                        if (function.functionNumberList != null && function.functionNumberList.size() > 0) {
                            list.addAll(function.functionNumberList);
                        }
                    }
                }
                AppCache.getInstance().setFunctionList(list);
            }
        });
    }

    /**
     * Subscribes at once and ignores both result and error, so callers cannot tell whether the
     * server cache was cleared.
     */
    public static void delOperatorCache(String userToken) {
        JsonObject object = new JsonObject();
        object.addProperty("userToken", userToken);
        getApiV2().delOperatorCache(object.toString()).compose(RxSchedulerHelper.<PostEmpty>io_main()).subscribe(new Subscriber<PostEmpty>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(PostEmpty empty) {

            }
        });
    }

    public static Observable<User> register(UserBody userBody) {
        return getApiV2().register(userBody).compose(RxSchedulerHelper.<User>io_main());
    }

    /**
     * Only sends the request; no local state is changed here.
     */
    public static Observable<RestFullApi> logout() {
        return getApiV2().logout(new PostEmpty()).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    /**
     * Fire-and-forget: the response is dropped, so nothing here stores a refreshed token.
     */
    public static void refreshUserToken() {
        getApiV2().refreshUserToken(new PostEmpty()).compose(RxSchedulerHelper.<RestFullApi>io_main()).subscribe(new Subscriber<RestFullApi>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RestFullApi restFullApi) {

            }
        });
    }

    public static Observable<RestFullApi> resetPassword(UserBody userBody) {
        return getApiV2().resetPassword(userBody).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RestFullApi> updatePassword(UserBody userBody) {
        return getApiV2().updatePassword(userBody).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    /**
     * Both values go into one JSON object whose text is the request body.
     */
    public static Observable<RestFullApi> verifyMobile(String mobilePhone, String password) {
        JsonObject object = new JsonObject();
        object.addProperty("mobilePhone", mobilePhone);
        object.addProperty("password", password);
        return getApiV2().verifyMobile(object.toString()).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RestFullApi> updateMobilephone(UserBody userBody) {
        return getApiV2().updateMobilephone(userBody).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    /**
     * ApiService declares User for this endpoint, but the returned type is RestFullApi, so callers
     * must cast to read User fields.
     */
    public static Observable<RestFullApi> searchUserInfo() {
        return getApiV2().searchUserInfo(new PostEmpty()).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RestFullApi> modUserInfo(UserBody userBody) {
        return getApiV2().modUserInfo(userBody).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RestFullApi> sendValidationCode(ValidationCodeBody body) {
        return getApiV2().sendValidationCode(body).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<OwnerDcOrder> searchListOwnerDcOrder(PagerBody body) {
        return getApiV2().searchListOwnerDcOrder(body).compose(RxSchedulerHelper.<OwnerDcOrder>io_main());
    }

    /**
     * orderId is written as a JSON number, so 42 gives {"orderId":42}.
     */
    public static Observable<CommonResult> SearchDetailOwnerDcOrder(long orderId) {
        JsonObject ob = new JsonObject();
        ob.addProperty("orderId", orderId);
        return getApiV2().SearchDetailOwnerDcOrder(ob.toString()).compose(RxSchedulerHelper.<CommonResult>io_main());
    }

    public static Observable<RestFullApi> confirmOwnerOrderRoom(OrderOperationBody operationBody) {
        return getApiV2().confirmOwnerOrderRoom(operationBody).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RMRestFull> searchListOwnerRM() {
        return getApiV2().searchListOwnerRM(new PostEmpty()).compose(RxSchedulerHelper.<RMRestFull>io_main());
    }

    /**
     * The date strings pass through unchanged; no formatting or validation happens here.
     */
    public static Observable<RMRestFull> searchListRMCalendar(long roomModelId, String checkInDate, String checkOutDate) {
        JsonObject ob = new JsonObject();
        ob.addProperty("roomModelId", roomModelId);
        ob.addProperty("checkInDate", checkInDate);
        ob.addProperty("checkOutDate", checkOutDate);
        return getApiV2().searchListRMCalendar(ob.toString()).compose(RxSchedulerHelper.<RMRestFull>io_main());
    }

    /**
     * Gson writes the doubles with a decimal part: roomModelId 12, price 199 and stock 5 give
     * {"roomModelId":12,"baseSalePrice":199.0,"baseStock":5.0}.
     */
    public static Observable<RestFullApi> modifyOwnerRMBasePriceStock(long roomModelId, double baseSalePrice, double baseStock) {
        JsonObject ob = new JsonObject();
        ob.addProperty("roomModelId", roomModelId);
        ob.addProperty("baseSalePrice", baseSalePrice);
        ob.addProperty("baseStock", baseStock);
        return getApiV2().modifyOwnerRMBasePriceStock(ob.toString()).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RestFullApi> modifyOwnerRMPrice(ModifyOwnerRMPriceBody modifyOwnerRMPriceBody) {
        return getApiV2().modifyOwnerRMPrice(modifyOwnerRMPriceBody).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    public static Observable<RoomModelDetailRestFull> searchDetailRMInfo(long roomModelId) {
        JsonObject ob = new JsonObject();
        ob.addProperty("roomModelId", roomModelId);
        return getApiV2().searchDetailRMInfo(ob.toString()).compose(RxSchedulerHelper.<RoomModelDetailRestFull>io_main());
    }

    public static Observable<RestFullApi> modifyOwnerRMStock(ModifyOwnerRMBody modifyOwnerRM) {
        return getApiV2().modifyOwnerRMStock(modifyOwnerRM).compose(RxSchedulerHelper.<RestFullApi>io_main());
    }

    /**
     * The two income queries differ only in endpoint, sharing PagerBody paging and DcMonthIncome
     * parsing.
     */
    public static Observable<DcMonthIncome> searchDCMonthIncomeListByOId(PagerBody pagerBody) {
        return getApiV2().searchDCMonthIncomeListByOId(pagerBody).compose(RxSchedulerHelper.<DcMonthIncome>io_main());
    }

    public static Observable<DcMonthIncome> searchDCIncomeListByOId(PagerBody pagerBody) {
        return getApiV2().searchDCIncomeListByOId(pagerBody).compose(RxSchedulerHelper.<DcMonthIncome>io_main());
    }


}
