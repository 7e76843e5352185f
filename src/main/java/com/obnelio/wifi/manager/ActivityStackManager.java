/*
 * A lazily created singleton that keeps the activities callers push and pop. It can finish them
 * all, or restart the app from its launch activity after finishing them.
 */
package com.obnelio.wifi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Stack;

public class ActivityStackManager {

    private static ActivityStackManager instance;
    private ActivityStackManager() {
        activityStack= new Stack<>();
    }
    public static ActivityStackManager getInstance(){
        if(instance==null){
            instance=new ActivityStackManager();
        }
        return instance;
    }

    /**
     * Held in push order. popActivity removes the given instance from any position, not only the
     * top.
     */
    private static Stack<Activity> activityStack;

    /**
     * 添加Activity到Task中
     */
    public void pushActivity(Activity activity){
        activityStack.add(activity);
    }

    /**
     * 除去一个Activity
     */
    public void popActivity(Activity activity){
        activityStack.remove(activity);
    }

    /**
     * 结束Task中所有Activity
     */
    public void finishAllActivities(){
        // finish() only schedules each recorded activity's destruction. clear() then empties the
        // stack whatever popActivity calls come later.
        int size=activityStack.size();
        for(int i=0;i<size;i++){
            if(activityStack.get(i)!=null){
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 重启APP
     */
    public void restartApp(Context context){
        try {
            // 清除所有Activity
            finishAllActivities();
            // 从启动页重新打开
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK starts a fresh
            // task. Any failure, such as a package with no launch intent, is swallowed.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launch);
        } catch (Exception e) {
        }
    }
}
