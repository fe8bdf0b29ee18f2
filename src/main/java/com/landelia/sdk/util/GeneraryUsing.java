/*
 * Static helpers for an SDK that check connectivity, build dialogs and toasts, and keep login
 * state in the private "UserInfo" SharedPreferences. Part of that state is mirrored in an
 * encrypted JSON file on external storage. saveLoginUser writes the user-to-password map and last
 * login name to preferences, then rebuilds the gameids list and writes all three into that file
 * through saveCacheDataToSDCard. getAllLoginUser and getPasswordByUsername look in preferences
 * first. When preferences lack the key, they fall back to getCacheDataByKey, which decrypts and
 * parses the whole file on each call.
 */
package com.landelia.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landelia.sdk.platform.PlatformBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class GeneraryUsing {

	/**
	 * Returns true if either the WiFi check or the active-network check passes; the WiFi check
	 * runs first and short-circuits the second.
	 */
	public static boolean isNetworkAvailable(final Context context) {

		// 有wifi连接wifi，无wifi连接3g
		if (isWiFiActive(context))
			return true;
		if (is3GAvailable(context))
			return true;

		return false;
	}

	/**
	 * 判断WiFi是否开启并已获得IP地址
	 * 
	 * @param context
	 * @return {@code true} 表示WiFi已开启且已分配IP，{@code false} 否则
	 */
	public static boolean isWiFiActive(final Context context) {
		// WiFi counts as active only when it is enabled and the connection reports a non-zero IP;
		// a null WifiInfo is treated as IP 0, so the result is false.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		boolean connected = wifiManager.isWifiEnabled() && ipAddress != 0;
		return connected;
	}

	/**
	 * 判断当前活动网络是否可用
	 * 
	 * @param context
	 * @return true表示可用，false表示不可用。
	 */
	public static boolean is3GAvailable(final Context context) {
		// Checks whatever network is currently active, of any type; a null manager, no active
		// network, or an unavailable one all give false.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isAvailable() == true) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else
			return false;
	}

	/**
	 * The builder is returned without being shown, so the caller can add more buttons or call
	 * show(); the positive button only dismisses the dialog.
	 */
	public static AlertDialog.Builder createAlertDialog(final Context context, final String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setMessage(tips);
		return builder;
	}

	/**
	 * 在屏幕中央显示短时toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 保存登录用户名和密码
	public static void saveLoginUser(Context context, String user, String password) {
		// A null or empty user or password returns early and leaves every stored value untouched.
		if (user == null || "".equals(user) || password == null || "".equals(password)) {
			return;
		}
		user.trim();
		password.trim();
		try {
			// If encryption throws, the exception is printed and the unencrypted password is
			// stored in its place.
			password = SimpleCrypto.encrypt("AES_KEY_PLACEHOLDER", password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfs.edit();
		// 最后一次登录用户
		editor.putString("LastLoginName", user);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonBuilder.create();
		// 添加进所有的登录用户使用
		String spfsData = spfs.getString("AllLoginUser", null);
		if (spfsData == null) {
			spfsData = getCacheDataByKey(context, "AllLoginUser");
		}
		Map<String, String> allUsers;
		if (spfsData == null || "".equals(spfsData)) {
			allUsers = new HashMap<String, String>();
		} else {
			allUsers = gson.fromJson(spfsData, (new TypeToken<Map<String, String>>() {
			}).getType());
		}
		// Remove-then-put replaces any earlier password for the same user with the new one.
		if (allUsers.containsKey(user)) {
			allUsers.remove(user);
		}
		allUsers.put(user, password);
		editor.putString("AllLoginUser", gson.toJson(allUsers));
		// 如果是普通登录，则保存属性为非第三方登录
		editor.putBoolean("isThird", false);
		// commit() writes the preferences synchronously, before the external file is rewritten
		// below.
		editor.commit();

		// 保存快速登录的gameids
		String gameids = getCacheDataByKey(context, "gameids");
		if (gameids == null || "".equals(gameids)) {
			gameids = PlatformBean.GAME_ID;
		} else {
			// The list cannot be null here, because gameids was read from the same file and was
			// non-empty; contains compares whole ids after splitting.
			if (!getFastLoginGameId(context).contains(PlatformBean.GAME_ID)) {
				gameids += "∑" + PlatformBean.GAME_ID;
			}
		}

		// 保存数据到sdcard上
		Map<String, String> data = new HashMap<String, String>();
		data.put("LastLoginName", user);
		data.put("AllLoginUser", gson.toJson(allUsers));
		data.put("gameids", gameids);
		String json = gson.toJson(data);
		saveCacheDataToSDCard(context, json);
	}

	/**
	 * Stores third-party login details without touching the user map or the external file; a later
	 * saveLoginUser resets isThird to false.
	 */
	public static void saveThirdLoginUser(Context context, String loginType, String cookie, String nickName,
			boolean isThird) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfs.edit();

		editor.putString("loginType", loginType);
		editor.putString("loginCookie", cookie);
		editor.putString("nickName", nickName);
		editor.putBoolean("isThird", isThird);

		editor.commit();
	}

	public static boolean getIsThirdLogin(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return spfs.getBoolean("isThird", false);
	}

	/**
	 * 假登录
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setGuestFlag(Context context, boolean flag) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfs.edit();

		// The stored flag defaults to false in getGuestFlag when it has never been set.
		editor.putBoolean("guestLoin", flag);

		editor.commit();
	}

	public static boolean getGuestFlag(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return spfs.getBoolean("guestLoin", false);
	}

	public static String getLastLoginUser(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no login has been saved.
		return spfs.getString("LastLoginName", "");
	}

	public static String getLoginType(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return spfs.getString("loginType", "");
	}

	public static String getCookie(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return spfs.getString("loginCookie", "");
	}

	public static String getNickName(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return spfs.getString("nickName", "");
	}

	/**
	 * Returns null rather than an empty set when neither preferences nor the file hold any users,
	 * so callers must check for null.
	 */
	public static Set<String> getAllLoginUser(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String spfsData = spfs.getString("AllLoginUser", null);
		if (spfsData == null) {
			spfsData = getCacheDataByKey(context, "AllLoginUser");
		}
		if (spfsData == null || spfsData.trim().length() <= 0) {
			return null;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonBuilder.create();
		Map<String, String> allUsers = gson.fromJson(spfsData, (new TypeToken<Map<String, String>>() {
		}).getType());
		return allUsers.keySet();
	}

	public static String getPasswordByUsername(Context context, String user) {
		if (user == null || "".equals(user)) {
			return "";
		}
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		String spfsData = spfs.getString("AllLoginUser", null);
		if (spfsData == null) {
			spfsData = getCacheDataByKey(context, "AllLoginUser");
		}
		if (spfsData == null || spfsData.trim().length() <= 0) {
			return "";
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonBuilder.create();
		Map<String, String> allUsers = gson.fromJson(spfsData, (new TypeToken<Map<String, String>>() {
		}).getType());
		// If decryption throws, the raw stored string is returned instead; an unknown user gives
		// an empty string.
		if (allUsers.containsKey(user)) {
			try {
				return SimpleCrypto.decrypt("AES_KEY_PLACEHOLDER", allUsers.get(user));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return allUsers.get(user);
		} else {
			return "";
		}
	}

	// 是否自动登录
	public static boolean getIsAutoLogin(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Defaults to true when the flag has never been written.
		return spfs.getBoolean("autoLogin", true);
	}

	public static void setIsAutoLogin(Context context, boolean isAutoLogin) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfs.edit();
		editor.putBoolean("autoLogin", isAutoLogin);
		editor.commit();
	}

	// MacId保存
	public static void setMacId(Context context, String macId) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = spfs.edit();
		editor.putString("macId", macId);

		editor.commit();
	}

	public static String getMacId(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return spfs.getString("macId", "");
	}

	// 渠道
	public static boolean readChannelId(Context context) {
		// Loads soapuser and soappwd from an asset properties file into PlatformBean's static
		// fields, each defaulting to "test" when its key is missing. It returns false only on
		// IOException, and then those fields are left unchanged.
		try {
			InputStream is = context.getAssets().open("zConfig/packetid.properties");
			Properties props = new Properties();
			props.load(is);
			PlatformBean.soapUser = props.getProperty("soapuser", "test");
			PlatformBean.soapPwd = props.getProperty("soappwd", "test");
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	// 首次启动
	public static void setFisrtBoot(Context context, boolean firstboot) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfs.edit();
		editor.putBoolean("firstboot", firstboot);

		editor.commit();
	}

	public static boolean isFirstBoot(Context context) {
		SharedPreferences spfs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Reports true until setFisrtBoot stores false.
		return spfs.getBoolean("firstboot", true);
	}

	/**
	 * @desc sdcard上缓存的功能
	 */
	// 保存缓存数据到sdcard上
	public static void saveCacheDataToSDCard(Context context, String json) {
		// When external storage is not mounted, nothing is written and the save is silently
		// skipped.
		if (verifyUnmountedSDCard()) {
			File sdcard = Environment.getExternalStorageDirectory();

			File folder = new File(sdcard.getPath() + "/landelia");
			if (!folder.exists()) {
				folder.mkdirs();
			}

			String filePath = folder.getPath() + "/" + "data.txt";

			File file = new File(filePath);
			BufferedWriter writer = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}

				// Encryption runs before the writer opens, so if it throws, the file's existing
				// contents are left as they were.
				json = SimpleCrypto.encrypt("AES_KEY_PLACEHOLDER", json);

				// FileWriter without append truncates the file, so it holds only this one
				// encrypted string, and the reader takes just its first line.
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(json);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Splits the stored gameids on "∑", so "a∑b" becomes [a, b]; returns null when the value is
	 * absent or empty.
	 */
	public static List<String> getFastLoginGameId(Context context) {
		String gameids = getCacheDataByKey(context, "gameids");
		List<String> ids = null;
		if (gameids == null || "".equals(gameids)) {
			return null;
		} else {
			ids = new ArrayList<String>();
			String[] temp = gameids.split("∑");
			for (String id : temp) {
				ids.add(id);
			}
		}
		return ids;
	}

	// 根据关键字找到对应数据
	public static String getCacheDataByKey(Context context, String key) {
		// Re-reads and decrypts the file on every call; gives null for unmounted storage, a
		// missing file, an unreadable file or an absent key.
		Map<String, String> data = getCacheDataFromSDCard(context);
		if (data != null) {
			if (data.containsKey(key)) {
				return data.get(key);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// 获得sdcard上缓存的数据
	public static Map<String, String> getCacheDataFromSDCard(Context context) {
		// Returns null without creating anything when the folder or data.txt is missing.
		if (verifyUnmountedSDCard()) {
			File sdcard = Environment.getExternalStorageDirectory();

			File folder = new File(sdcard.getPath() + "/landelia");
			if (!folder.exists()) {
				return null;
			}
			String filePath = folder.getPath() + "/" + "data.txt";

			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

				// Only the first line is read; any exception from reading, decrypting or parsing
				// is printed, and the method falls through to return null.
				String json = reader.readLine();
				json = SimpleCrypto.decrypt("AES_KEY_PLACEHOLDER", json);

				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.excludeFieldsWithoutExposeAnnotation();
				Gson gson = gsonBuilder.create();
				Map<String, String> data = gson.fromJson(json, (new TypeToken<Map<String, String>>() {
				}).getType());
				return data;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	// 判断SD是否挂载
	public static boolean verifyUnmountedSDCard() {
		// Returns true only for the MEDIA_MOUNTED state, so every other state makes the file read
		// and write both skip.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
}
