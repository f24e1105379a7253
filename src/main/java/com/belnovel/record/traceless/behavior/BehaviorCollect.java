/*
 * Turns page enter and leave, taps on views and custom calls into user-behavior records, each
 * carrying fresh user, hardware and software info and the context's class simple name as the page.
 * Each record goes into one shared pending list and re-arms a single delayed TimerTask, so records
 * arriving closer together than the send delay are uploaded as one batch. The task takes the batch
 * out under the instance lock and uploads it through ApiWrapperRecord. On an error or an
 * unsuccessful reply, the batch goes to CacheManage when caching was requested.
 * sendCacheUserBehavior later re-uploads cached records, plus any cached crash record, on a new
 * thread without caching them again.
 */
package com.belnovel.record.traceless.behavior;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.ex.SubAPICallback;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.record.TraceConstants;
import com.belnovel.record.model.TraceInfo;
import com.belnovel.record.model.UserBehavior;
import com.belnovel.record.model.UserBehaviorModel;
import com.belnovel.record.model.UserInfo;
import com.belnovel.record.net.ApiWrapperRecord;
import com.belnovel.record.traceless.ACLifecycleCallBacks;
import com.belnovel.record.traceless.CacheManage;
import com.belnovel.record.traceless.ViewsTree;
import com.belnovel.record.utils.L;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 记录行为
 */

public class BehaviorCollect {

    /**
     * Lazily created by getInstance and shared by every caller, so the pending list and timer
     * below are process-wide.
     */
    private static BehaviorCollect instance;
    //H5页面不需要收集
    private String PAGE_CJIA_HYBRID;

    protected BehaviorCollect(){};
    public static BehaviorCollect getInstance() {
        if (instance == null) {
            synchronized (ViewsTree.class) {
                if (instance == null) {
                    instance = new BehaviorCollect();
                }
            }
        }
        return instance;
    }


    public void onResume(Context context) {
        onEventPageIn(context);

    }


    public void onPause(Context context) {
        onEventPageOut(context);
    }



    /**
     * Collects every view under currentView, lets ViewsTree pick the one matching the touch
     * coordinates, and records a click on it; a null root returns without recording anything.
     */
    public void touchAnyView(View currentView, MotionEvent ev){
        if (currentView==null)return;
        List<View> allView=  ViewsTree.getInstance().findAllView(currentView);
        View view=  ViewsTree.getInstance().matchTouchView(allView,ev);
        if (view!=null){
            onEventClick(view);

        }else{
            L.e("【收集】touch坐标匹配不到可点击的视图");
        }
    }


    public UserBehavior getDefualtBehavior(Context mContext){
        UserBehavior mUserBehavior=new UserBehavior();
        addCurrSystemInfo(mContext,mUserBehavior);

        return mUserBehavior;
    }
    /**
     * Mutates and returns the same object; userInfo is always a new empty UserInfo, while hardware
     * and software info come from ACLifecycleCallBacks for this context.
     */
    public UserBehavior addCurrSystemInfo(Context mContext,UserBehavior mUserBehavior){

        mUserBehavior.userInfo=new UserInfo();
        mUserBehavior.hardInfo= ACLifecycleCallBacks.getInstance().getHardInfo(mContext);
        mUserBehavior.softInfo=ACLifecycleCallBacks.getInstance().getSoftInfo(mContext);


        return mUserBehavior;
    }




    /**
     * 自定义收集
     *
     * @param mContext
     * @param functionName
     * @param functionParam
     */
    public void onEventCustom(Context mContext,String functionName,String functionParam){
        L.d("【自定义埋点】'"+functionName+"'--'"+functionParam+"'");
        onEventUnit( mContext, functionName, functionParam);
    }










    /**
     * The act string becomes the event type and uiPath is stored as given, so custom events carry
     * functionParam there; the page is the context's simple class name, e.g. an Activity class
     * MainActivity gives "MainActivity".
     */
    public void onEventUnit(Context mContext,String act,String uiPath){
        UserBehavior mUserBehavior=getDefualtBehavior(mContext);

        //附加事件
        mUserBehavior.traceInfo=new TraceInfo(act);
        mUserBehavior.traceInfo.uiPath=uiPath;
        //附加页面名
        mUserBehavior.traceInfo.page=mContext.getClass().getSimpleName();
        collectUserBehavior(mContext,mUserBehavior);
    }
    /**
     * The shared vieXPathParents list is replaced before traversal so that the path for this click
     * is built only from nodes added by traverseNodeLocation for currentView; getViewXPaht then
     * turns that list into uiPath.
     */
    public void onEventClick(View currentView) {
        UserBehavior mUserBehavior=getDefualtBehavior(currentView.getContext());
        //遍历获得当前点击的节点
        ViewsTree.getInstance().vieXPathParents=new ArrayList<>();
        ViewsTree.getInstance().traverseNodeLocation(currentView);

        //附加点击事件
        mUserBehavior.traceInfo=new TraceInfo(TraceConstants.EVENT_CLICK);
        mUserBehavior.traceInfo.uiPath=ViewsTree.getInstance().getViewXPaht( ViewsTree.getInstance().vieXPathParents);
        //附加页面名
        mUserBehavior.traceInfo.page=currentView.getContext().getClass().getSimpleName();

        collectUserBehavior(   currentView.getContext(),mUserBehavior);
    }





    //本页面收集
    public void onEventPageIn(Context mContext) {
        // Enter and leave events for a context whose simple class name equals
        // getPAGE_CJIA_HYBRID() are built but never collected.
        UserBehavior mUserBehavior= getDefualtBehavior(mContext);
        //附加进入页面事件
        mUserBehavior.traceInfo=new TraceInfo(TraceConstants.EVENT_PAGEIN);
        //附加页面名
        mUserBehavior.traceInfo.page=mContext.getClass().getSimpleName();
        //不收集CjiaHybrid
        if (!mUserBehavior.traceInfo.page.equals(getPAGE_CJIA_HYBRID()))
            collectUserBehavior(mContext, mUserBehavior);
    }
    public void onEventPageOut(Context mContext) {
        UserBehavior mUserBehavior= getDefualtBehavior(mContext);
        //附加离开页面事件
        mUserBehavior.traceInfo=new TraceInfo(TraceConstants.EVENT_PAGEOUT);
        //附加页面名
        mUserBehavior.traceInfo.page=mContext.getClass().getSimpleName();
        //不收集CjiaHybrid
        if (!mUserBehavior.traceInfo.page.equals(getPAGE_CJIA_HYBRID()))
            collectUserBehavior(mContext, mUserBehavior);

    }




    /**
     * Wraps one record in a list and always passes isCache true, so a failed upload of live events
     * is handed to the cache.
     */
    public void collectUserBehavior(Context mContext,UserBehavior mUserBehavior){
        L.i(  new Gson().toJson(mUserBehavior));
        ArrayList<UserBehavior> listBehavior=new ArrayList<>();
        listBehavior.add(mUserBehavior);
        //多久后执行，如果多个收集上来，在此期间就放在一起，同时上传
        collectUserBehavior(mContext,listBehavior,true );
    }


    /**
     * Shared by every scheduled send; recreated only if found null.
     */
    private Timer mTimer = new Timer();
    /**
     * Pending records not yet taken by a task; read and cleared only under the instance lock.
     */
    private ArrayList<UserBehavior> tempUserBehaviors=new ArrayList<>();
    /**
     * The single armed task; replacing it is what merges bursts into one upload.
     */
    private SendUserBehaviorTask sendUserBehaviorTask;



    /**
     * Synchronized on the instance, which SendUserBehaviorTask.run also locks, so adding and
     * draining never interleave. Example: three clicks 100 ms apart give three calls, and the
     * first two tasks are cancelled, so one upload of 3 records runs SEND_USER_BEHAVIOR_DELAY
     * after the last click. The isCache of the latest call wins.
     */
    public synchronized void collectUserBehavior(Context context,ArrayList<UserBehavior> UserBehaviors,boolean isCache){
        if (mTimer ==null){
            mTimer=new Timer();
        }
        //清理上个任务，启动最新一个任务
        if(sendUserBehaviorTask!=null){
            sendUserBehaviorTask.cancel();
            sendUserBehaviorTask=null;
        }
        // Records are appended before the new task is armed, so records left by a cancelled task
        // are kept for it.
        tempUserBehaviors.addAll(UserBehaviors);
        L.d("【延时任务】加任务，等待任务执行。。size()="+tempUserBehaviors.size());
            sendUserBehaviorTask= new SendUserBehaviorTask(context,isCache);
            mTimer.schedule(sendUserBehaviorTask, TraceConstants.SEND_USER_BEHAVIOR_DELAY);//发送延时
    }


    /**
     * failedCache is passed to the send and decides whether a failed batch is cached.
     */
    public class SendUserBehaviorTask extends TimerTask {
        private Context context;
        private boolean failedCache;
        public SendUserBehaviorTask(Context context,boolean isCache) {
            this.context=context;
            this.failedCache=isCache;
        }

        @Override
        public void run() {
            L.d("【延时任务】开始。。size()="+tempUserBehaviors.size());

            //清理任务
            ArrayList<UserBehavior> batch;
            synchronized (BehaviorCollect.this) {
                // The batch is taken out of the list before the send, so events collected during
                // the send stay for the next batch.
                batch = new ArrayList<>(tempUserBehaviors);
                tempUserBehaviors.clear();
            }
            // The upload starts outside the lock, so new records can be collected meanwhile.
            sendUserBhavior(batch,failedCache);

            L.d("【延时任务】结束。。size()="+tempUserBehaviors.size());
        }
    }




    /**
     * The list becomes clientTraceLogList of the request model; the result arrives in the callback
     * below.
     */
    private void sendUserBhavior(ArrayList<UserBehavior> UserBehaviors,boolean isCache){

        UserBehaviorModel mUserBehaviorModel=new UserBehaviorModel();
        mUserBehaviorModel.clientTraceLogList=UserBehaviors;

        final ArrayList<UserBehavior> userBehaviorsTemp=UserBehaviors;
        final boolean failedCache=isCache;


        ApiWrapperRecord. uploadClientTraceLog(mUserBehaviorModel).subscribe(new SubAPICallback<RestFullApi>() {
            @Override
            protected void onError(AppException ex) {

                // A transport error is cached only when isCache was true; resends from the cache
                // pass false and are therefore not written back.
                if (failedCache) {
                    L.e("【发送】发送失败，需要缓存待下次启动发送");
                    CacheManage.cacheUserBehaviors(userBehaviorsTemp);
                }
            }
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(RestFullApi resultData) {
                // A null reply or one whose isSuccess is false is treated the same as onError.
                if (resultData!=null&&  resultData.isSuccess() ){

                    L.d("【发送】用户行为收集服务成功");

                }else{
                    L.e("【发送】用户行为收集服务异常");

                    if (failedCache) {
                        L.e("【发送】发送失败，需要缓存待下次启动发送");
                        CacheManage.cacheUserBehaviors(userBehaviorsTemp);
                    }
                }

            }
        });
    }
    /**
     *有缓存发送缓存（之前存下来）不缓存发现的数据
     * @param context
     */
    public void sendCacheUserBehavior(Context context){
        // Cached records and a cached crash record, if any, are merged into one list and sent as a
        // single batch.
        ArrayList<UserBehavior> userBehaviors=  CacheManage.getCacheUserBehaviors();
        //看看是否有之前异常的崩溃信息需要上传
        UserBehavior crashUserBehavior=   CacheManage.getCacheCrashLog(context);
        if (crashUserBehavior!=null){
            L.e("【缓存数据发送】发现有异常信息待发送" );

            userBehaviors. add(crashUserBehavior);
        }

        //有数据需要上传
        if (userBehaviors.size()>0){
            final ArrayList<UserBehavior> userBehaviorsTemp=userBehaviors;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    L.e("【缓存数据发送】开始发送缓存（上次发送失败）的用户行为:"+userBehaviorsTemp.size());

                    // Passing false means a failed resend is not cached again by sendUserBhavior.
                    sendUserBhavior(userBehaviorsTemp,false);
                }
            }).start();


        }else{
            L.e("【缓存数据发送】无缓存需要上传:" );

        }

    }




    /**
     * Compared against each page's simple class name to skip hybrid pages.
     */
    public String getPAGE_CJIA_HYBRID(){
        return "CjiaHybrid";
    }



}
