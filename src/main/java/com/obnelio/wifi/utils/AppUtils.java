/*
 * Looks up app labels and this app's own package name, lists launcher apps as models marked
 * selected when their package is already in a given list, and filters models by label text.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obnelio.common.util.Logger;
import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppUtils {
	public static String getAppLabel(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo;
		String appName = null;
		try {
			appInfo = packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			appName = packageManager.getApplicationLabel(appInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package is not installed.
		return appName;
	}

	public static ArrayList<AppModel> getLauncherApps(Context context,ArrayList<AppModel> appModels){
		final Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(main, PackageManager.GET_ACTIVITIES);
		// Running the list through a HashSet drops entries equal under ResolveInfo's equals and
		// loses the order the package manager returned them in; the same list is then refilled in
		// place.
		HashSet<ResolveInfo> hs = new HashSet<>(pkgAppsList);

		pkgAppsList.clear();
		pkgAppsList.addAll(hs);
		//获取所有的安装的应用程序
		ArrayList<AppModel> apps = new ArrayList<>();

		final PackageManager pm = context.getPackageManager();
		for(ResolveInfo resolveInfo : pkgAppsList){
			String label= resolveInfo.loadLabel(pm).toString();
			String packageName= resolveInfo.activityInfo.packageName;
			String localPackageName= getOwnPackageName(context);
			Logger.info("app",label);
			Logger.info("app",packageName);
			Logger.info("app",localPackageName);
			// This app itself is left out of the result.
			if(localPackageName != null && localPackageName.equals(packageName)){
				continue;
			}
			AppModel appModel = new AppModel();
			appModel.setPackageName(packageName);
			appModel.setIconId(resolveInfo.getIconResource());
			appModel.setLabel(label);
			boolean selected = false;
			// An app is marked selected when any model in appModels has the same package name; a
			// null package name in appModels throws here.
			for(int i=0;i<appModels.size();i++){
				if(appModels.get(i).getPackageName().equals(appModel.getPackageName())){
					selected = true;
					break;
				}
			}
			appModel.setIsSelected(selected);
			apps.add(appModel);
		}
		return apps;
	}

	public static String getOwnPackageName(Context context) {
		String localPackageName = null;
		if (context != null) {
			try {
				localPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localPackageName;
	}

	public static ArrayList<AppModel> searchApps(String name, List<AppModel> list){
		Logger.info("list:"+list.size());
		ArrayList<AppModel> newList = new ArrayList<>();
		Logger.info("start");
		Logger.info("name"+name);
		Logger.info("list:"+list.toString());
		for(AppModel model : list){
			Logger.info("appname:"+model.getLabel());
			// Case-insensitive substring match on the trimmed query, so " ma " matches Maps and
			// Gmail; an empty query matches every label, and the search stops at 7 matches.
			if(model.getLabel().toLowerCase().contains(name.trim().toLowerCase())){
				newList.add(model);
				if (newList.size() == 7){
					break;
				}
				Logger.info("appmodel:"+model.getLabel().toString());
			}
		}
		Logger.info("stop");
		return newList;
	}
}
