/*
 * Base description of one API call. Subclasses supply the URL and business parameters, and can
 * override the result bean class, the request class, the version and the input check. The base
 * builds common root parameters, pulls the "data" object and the "tm" timestamp out of responses,
 * holds the listener, and carries a bitmask that GCBaseHttpRequest tests to decide which failure
 * kinds get a default toast.
 */
package com.solrazo.cycle.android.libcommon.net.http;

import android.os.Build;
import android.text.TextUtils;

import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;
import com.solrazo.cycle.android.libcommon.businessservice.generalconfigs.GCGeneralConfigsManager;
import com.solrazo.cycle.android.libcommon.businessservice.userinfo.GCUserInfoManager;
import com.solrazo.cycle.android.libcommon.net.GCNetworkConfig;
import com.solrazo.cycle.android.libcommon.utils.AppUtil;
import com.solrazo.cycle.android.libcommon.utils.OSUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class GCBaseHttpRequestModel {

	public static class ErrorHandleType {
		/**
		 * One bit per failure kind, from 2 up to 128, so masks combine with | and are tested with
		 * &.
		 */
		public static final int INPUT = 1 << 1;
		public static final int NETWORK_TIMEOUT = 1 << 2;
		public static final int NETWORK_NOACESS = 1 << 3;
		public static final int BUSINESS = 1 << 4;
		public static final int TOKEN_TIMEOUT = 1 << 5;
		public static final int INVALID_DATA = 1 << 6;
		public static final int USER_FREEZE = 1 << 7;

		/**
		 * 2|16|32|64|128 = 242; adding NETWORK_TIMEOUT and NETWORK_NOACESS gives ALL = 254.
		 * ALL_EXCEPT_BUSINESS is 238.
		 */
		public static final int ALL_EXCEPT_NETWORK = INPUT
				| BUSINESS | TOKEN_TIMEOUT | INVALID_DATA | USER_FREEZE;
		public static final int ALL_EXCEPT_BUSINESS = INPUT | NETWORK_TIMEOUT
				| NETWORK_NOACESS | TOKEN_TIMEOUT | INVALID_DATA | USER_FREEZE;
		public static final int ALL = ALL_EXCEPT_NETWORK | NETWORK_TIMEOUT | NETWORK_NOACESS;
	}

	private static final String EXTRA_TIMESTAMP_KEY = "tm";

	/**
	 * Defaults to every failure kind; subclasses narrow it in their constructor or through the
	 * setter.
	 */
	protected int defaultFailureProcess = ErrorHandleType.ALL;
	private GCHttpRequestListener mRequestListener;

	/**
	 * API的URL
	 * @return
	 */
	public abstract String requestURL();

	/**
	 * 请求的业务参数.
	 * 
	 * @return
	 */
	public abstract Map<String, Object> dataParams();

	/**
	 * Sent as the "version" root parameter.
	 */
	protected int interfaceVersion(){
		return 1;
	}

	protected boolean validateInputParams(){
		return true;
	}

	protected boolean allowEmptyResponseData(){
		return false;
	}

	/**
	 * Instantiated reflectively by startWithModelAndGroupKey, so any override needs a public
	 * no-arg constructor.
	 */
	protected Class<? extends GCBaseHttpRequest> associatedClass() {
		return GCBaseHttpRequest.class;
	}

	/**
	 * 关联的Java Bean 模板
	 * 
	 * @return
	 */
	protected Class<? extends GCBaseBean> associatedModel() {
		return null;
	}

	/**
	 * 关联的Java Bean Map Type 模板
	 * 
	 * @return
	 */
	public Type associatedRetMapType() {
		return null;
	}

	/**
	 * 文件参数，主要用于上传
	 * 
	 * @return
	 */
	public List<byte[]> fileParams() {
		return null;
	}

	protected Map<String, Object> rootParams() {
		Map<String, Object> params = new HashMap<>();
		// Comma-joined: app version name, DEBUG or PLAYSTORE by the debug flag, a literal 1, OS
		// version, then board and model separated by a space.
		params.put("clientInfo", AppUtil.getInterfaceHeaderVersionName(GCBaseApplication.getInstance()) + ","
				+ (GCNetworkConfig.DEBUG ? "DEBUG" : "PLAYSTORE") + ",1,"
				+ OSUtil.getInterfaceHeaderOsVersion() + "," + Build.BOARD + " " + Build.MODEL);
		// Reads the token from a fresh copy of the user bean, so GCUserInfoManager must be
		// initialized first or getInstance throws.
		params.put("token", GCUserInfoManager.getInstance().getUserInfoFromLocal().getToken());
		params.put("version", interfaceVersion());
		params.put("lang", Locale.getDefault().getLanguage());
		// "con" is added only when a config source exists and its country code is non-empty.
		if (GCGeneralConfigsManager.getGeneralConfigsDataSource() != null
				&& !TextUtils.isEmpty(GCGeneralConfigsManager.getGeneralConfigsDataSource().getCountryCode())) {
			params.put("con", GCGeneralConfigsManager.getGeneralConfigsDataSource().getCountryCode());
		}
		return params;
	}

	/**
	 * 从整个结果中截取关联业务对象数据.
	 * 
	 * @param sourceJson
	 * @return
	 */
	public String getObjectToTrans(JSONObject sourceJson) {
		try {
			// Returns the "data" value only when it is a JSON object. A missing key gives null,
			// and an array or other type makes getJSONObject throw, which also gives null.
			if(sourceJson.has("data"))
				return sourceJson.getJSONObject("data").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取额外的返回值信息.
	 * 
	 * @param sourceJson
	 * @return
	 */
	public Map<String, Object> getExtraInfo(JSONObject sourceJson) {
		try {
			Map<String, Object> ret = new HashMap<String, Object>();
			// Only "tm" is copied, read as a double. A non-numeric value throws, so an empty map
			// is returned and the result is never null.
			if(sourceJson.has(EXTRA_TIMESTAMP_KEY))
				ret.put(EXTRA_TIMESTAMP_KEY, sourceJson.getDouble(EXTRA_TIMESTAMP_KEY));
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<>();
		}
	}

	public GCHttpRequestListener getRequestListener() {
		return mRequestListener;
	}

	public void setRequestListener(GCHttpRequestListener requestListener) {
		mRequestListener = requestListener;
	}

	public int getDefaultFailureProcess() {
		return defaultFailureProcess;
	}

	public void setDefaultFailureProcess(int defaultFailureProcess) {
		this.defaultFailureProcess = defaultFailureProcess;
	}
}
