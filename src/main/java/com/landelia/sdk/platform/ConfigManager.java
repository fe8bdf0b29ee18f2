/*
 * Holds SDK-wide static settings: whether the SDK is initialized, the registered listener, debug
 * and floating-window switches, a dev-server flag and an ad test flag. The ad test flag is read
 * once, when the class loads, from config.properties in a landelia folder on external storage.
 * setInitSDK also asks the launcher to add a home-screen shortcut when a query of the launcher's
 * favorites does not find one. verifyServerIdIsDev lets manifest meta-data change isDev, but only
 * while isDev is still true. The other helpers remove shortcuts, find a provider authority and
 * check which activity is on top.
 */
package com.landelia.sdk.platform;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.landelia.sdk.listener.PlatformListener;
import com.landelia.sdk.util.GeneraryUsing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 
 *         Platform配置 开发者模式
 *         
 */
public class ConfigManager {
	private static boolean isInitSDK = false;

	private static PlatformListener listener;

	/**
	 * 是否开启调试
	 */
	public static boolean isDebug = false;

	/**
	 *  是否显示浮动窗口
	 */
	public static boolean isShowfloat = false;

	/**
	 * Starts true so that the first verifyServerIdIsDev call reads the manifest; once it becomes
	 * false, the meta-data is not read again unless setDev(true) is called.
	 */
	private static boolean isDev = true;
	
	private static boolean adPostTest = false;

	
	/**
	 * 确定是有研发权限
	 */
	static {
		// These checks only reset the flag to false; the file lookup below still runs, and only a
		// readable config file can make the flag true.
		if(!GeneraryUsing.verifyUnmountedSDCard()){
			adPostTest = false;
		}
		File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

		File landeliaDir = new File(sdDir.getPath() + "/landelia");
		if (!landeliaDir.exists()) {
			// 目录不存在
			adPostTest = false;
		}
		
		File config = new File(landeliaDir.getPath() + "/config.properties");
		if (!config.exists()) {
			// 配置文件不存在
			adPostTest = false;
		}else{
			  InputStream in;
			try {
				in = new FileInputStream(config);
			    Properties properties=new Properties();
				properties.load(in);
			    // Boolean.valueOf is true only for "true" in any letter case, so development=TRUE
			    // enables it, development=yes does not, and a missing key falls back to "false".
			    String development = properties.getProperty("development", "false");
			    adPostTest = Boolean.valueOf(development);
			    in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	
	
	public static boolean adIsTest(){
		return adPostTest;
	}
	
	
	public static boolean isInitSDK() {
		return isInitSDK;
	}

	/**
	 * Setting the flag, to either value, also runs the shortcut check, and a shortcut is created
	 * only when hasShortcut returns false.
	 */
	public static void setInitSDK(Context context, boolean isInitSDK) {
		ConfigManager.isInitSDK = isInitSDK;
		if(!ConfigManager.hasShortcut(context)){
			ConfigManager.createShortcut(context);
		}
	}

	public static PlatformListener getListener() {
		return listener;
	}

	public static void setListener(PlatformListener listener) {
		ConfigManager.listener = listener;
	}

	public static boolean isDev() {
		return isDev;
	}

	public static void setDev(boolean isDev) {
		ConfigManager.isDev = isDev;
	}

	public static boolean verifyServerIdIsDev(Context ctx) {
		if (ConfigManager.isDebug)
			Log.i("ff-sdk", "verifyServerIdIsDev " + ConfigManager.isDev);
		// Reads the isDevServerId meta-data key; if the meta-data or the key is missing, isDev
		// stays as it is. For example, with isDev true and the key false, this returns false, and
		// later calls skip the lookup.
		if (ConfigManager.isDev) {
			try {
				ApplicationInfo appInfo = ctx.getPackageManager()
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					if (appInfo.metaData.containsKey("isDevServerId")) {
						ConfigManager.isDev = appInfo.metaData
								.getBoolean("isDevServerId");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return ConfigManager.isDev;
	}
	
	/**
	 * 是否创建快捷方式
	 */
    @SuppressLint("NewApi")
	public static boolean hasShortcut(Context context) {

    	ApplicationInfo appInfo=context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();    	
        String appName=(String) pm.getApplicationLabel(appInfo);

        // Starts true, so when no provider declares the launcher READ_SETTINGS permission, or the
        // query throws, the method reports that a shortcut exists and none is created.
        boolean result = true;
        String permission = "com.android.launcher.permission.READ_SETTINGS";
        try {
            String authority = getAuthorityFromPermission(context,permission);
            if (authority != null) {
                Uri contentUri = Uri.parse("content://" + authority+"/favorites?notify=true");
                ContentResolver cr = context.getContentResolver();
                Cursor c = cr.query(contentUri, new String[] { "title","iconResource" }, "title=?",new String[] { appName }, null);

                // Only a query that succeeds with zero rows whose title equals the app label
                // returns false.
                if (c == null || c.getCount() <= 0 ) {
                    result = false;
                }
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * create shortcut to desktop
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static void createShortcut(Context context) {
		
    	ApplicationInfo appInfo=context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();    	
        String appName=(String) pm.getApplicationLabel(appInfo);
		
		
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Do not allow duplicate items
		shortcut.putExtra("android.intent.extra.shortcut.NAME", appName);
		// The name, launch intent and icon go in a launcher broadcast, and duplicate=false asks
		// the launcher not to add a second copy.
		shortcut.putExtra("duplicate", false);

		String packageName = context.getPackageName();
		Intent shortcutIntent = pm.getLaunchIntentForPackage(packageName);
		shortcut.putExtra("android.intent.extra.shortcut.INTENT",shortcutIntent);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(context, appInfo.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		context.sendBroadcast(shortcut);
	}

    /**
     * Delete shortcut from desktop
     * @param context
     */
    @SuppressLint("NewApi")
    public static void deleteShortcut(Context context) {
		ApplicationInfo appInfo=context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();    	
        String appName=(String) pm.getApplicationLabel(appInfo);
        
        // Uses the same label and launch intent as createShortcut so the launcher can match the
        // entry to remove.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    	shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        String packageName = context.getPackageName();
    	Intent shortcutIntent = pm.getLaunchIntentForPackage(packageName);
    	shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        
        context.sendBroadcast(shortcut );
    }

	/**
	* Retrieves the authority string from an app's permission string. If the
	* authority cannot be determined via the permission, null is returned.
	*
	* @param context
	*
	* @param permission
	*
	* @return string or null if error
	*/
	public static String getAuthorityFromPermission(Context context, String permission) {
	   if (permission == null){
	   	return null;
	   }
	   List<PackageInfo> packInfos = context.getPackageManager()
	   	.getInstalledPackages(PackageManager.GET_PROVIDERS);
	   if (packInfos != null) {
	       // Returns the authority of the first provider, in the package manager's list order,
	       // whose read or write permission equals the given string; it returns null if none
	       // matches.
	       for (PackageInfo info : packInfos) {
	           ProviderInfo[] providers = info.providers;
	           if (providers != null) {
	               for (ProviderInfo provider : providers) {
	                   if (permission.equals(provider.readPermission)){
	                       return provider.authority;
	                   }
	                   if (permission.equals(provider.writePermission)){
	                       return provider.authority;
	                   }
	               }
	           }
	       }
	   }
	   return null;
	}
	
	public static boolean acitivityIsTop(Context context, Class<?> activity) {

	  ActivityManager am = (ActivityManager) context
	        .getSystemService(Context.ACTIVITY_SERVICE);

	  // Expects getRunningTasks to return at least one task; it compares the fully qualified class
	  // name of that task's top activity with the given class's name.
	  ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

	  String currentClassName = cn.getClassName();

	  return currentClassName.equals(activity.getName());

	}
	
}
