/*
 * Lazily created singleton that is the entry point to the engine: init must finish before execute
 * accepts anything, and close undoes it. init stores the application context, sets up
 * DebugManager, IdentityManager, WebAccountManager and UpgradeManager, binds push unless disabled,
 * then marks the client initialized. execute parses each URI with XlifeUri and enqueues a
 * UriCommand on EngineManager, or reports an illegal xlife URI. close releases those managers and
 * drops the singleton, and setLocationInfo feeds location into IdentityManager and re-registers
 * push when the city changes.
 */
package com.baidu.xlife;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.account.WebAccountManager;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.push.XlifePushManager;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.PermissionUtil;
import com.baidu.xlife.utils.PushComponentHelper;
import com.baidu.xlife.utils.XlifeUri;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 厨房到桌子的客户端<br>
 * 一个App应该只创建一个实例
 */

public class LifeClient {

    private static final ILogger logger = LoggerFactory.getLogger("xlife", "LifeClient");
	/**
	 * Application context set by init and cleared by close; the finish broadcast in close is sent
	 * only while it is non-null.
	 */
	private Context context;
	//是否初始化
	private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Stays null until init runs, which makes setLocationInfo ignore calls made before init.
     */
    private IdentityManager identityManager;

	/**
	 * volatile so the double-checked read in getInstance sees a fully constructed object.
	 */
	private static volatile LifeClient instance;

	/**
	 * Checked only after init has marked the client initialized; denied entries raise
	 * LifePermissionException but leave the client usable.
	 */
	private static final String[] optionalPermissions =  {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};


	private LifeClient() {

	}

    /**
     * Builds a UriCommand and enqueues it on the EngineManager singleton; this method returns
     * without waiting for a result.
     */
    private void dispatchToEngine(String uri, Bundle params, ILifeCallback callback){
		UriCommand uriCmd = UriCommand.create(uri,params,callback);
        EngineManager.getInstance().enqueue(uriCmd);
    }

	public static LifeClient getInstance() {
		if (instance == null) {
			synchronized (LifeClient.class) {
				// Second check inside the lock stops two threads that both saw null from creating
				// two clients.
				if (instance == null) {
					instance = new LifeClient();
				}
			}
		}
		return instance;
	}

	/**
	 * 关闭厨房到桌子<br>
	 * 当App使用完厨房到桌子的功能后尽早关闭
	 */
	public void close() {
		if(initialized.get()){
			initialized.set(false);
		}

        if(context!=null){
            Intent intent = new Intent("com.xlife.action.finish");
            context.sendBroadcast(intent);
        }

        // EngineManager, UpgradeManager, WebAccountManager, IdentityManager and DebugManager are
        // released even when init never ran.
        EngineManager.getInstance().destroy();
        UpgradeManager.getInstance().reset();
        WebAccountManager.getInstance().release();
        IdentityManager.getInstance().release();
		DebugManager.destroy();
		context = null;
		// Dropping the singleton makes the next getInstance return a new client; a caller still
		// holding this object gets ERROR_UNINITIALIZED from execute.
		instance = null;
	}
	
	/**
	 * 调用的入口函数,开发者可以根据自己的URI，进行调用
	 *
	 * @param uri 入口点URI
	 * @param params Bundle对象
	 * @param callback 调用接口返回
	 */
	public void execute(String uri, Bundle params, ILifeCallback callback) throws LifeException{
		if (!initialized.get()) {
			throw new LifeException(Error.ERROR_UNINITIALIZED, Error.MESSAGE_UNINITIALIZED);
		}

		// XlifeUri decides whether the string is an xlife URI, whether it is valid, and supplies
		// its module name and Bundle.
		XlifeUri xliUri = new XlifeUri(uri,params);

		// Non-xlife URIs go to the engine unchanged with the caller's params; valid xlife URIs go
		// as module name and the Bundle XlifeUri produced.
		if(!xliUri.isXlifeUri()){
			/** 非xlife的url */
			dispatchToEngine(uri,params,callback);
		} else if(xliUri.isValid()) {
			/** xlife的标准url */
            dispatchToEngine(xliUri.getModuleName(),xliUri.getBundle(),callback);
        } else {
			/** xlife的非法url */
			String errMsg = Error.MESSAGE_ERROR_URI_ILLEGAL + " : " + xliUri.getErrorMessage();
            // Without a callback the illegal-URI error is thrown; with one it is delivered through
            // onError and nothing is thrown.
            if(callback == null){
				throw new LifeException(Error.ERROR_URI_ILLEGAL, errMsg);
            }
            callback.onError(JSONUtil.buildErrorJSONObject("", Error.ERROR_URI_ILLEGAL,errMsg));
        }

	}

	@Deprecated
	public void getCityByLatLng(String lat, String lng, ILifeCallback callback) {

        // The callback is required here because a LifeException from execute, such as before init,
        // is caught below and only printed, so the caller learns nothing else.
        if(callback == null) {
            // 厨房到桌子内部回调接口信息不能为空
            throw new IllegalArgumentException("callback is null");
        }

        Bundle bundle = new Bundle();
        bundle.putString(ConfigConstant.KEY_ACTION, ConfigConstant.ACTION_GET_CITY_ID_BY_LAT);
        bundle.putString(ConfigConstant.KEY_LAT, lat);
        bundle.putString(ConfigConstant.KEY_LNG, lng);

		String engineUri = "engine";

		try {
			execute(engineUri, bundle, callback);
		} catch (LifeException e) {
			e.printStackTrace();
		}
	}

    /**
	 * 启动厨房到桌子
	 *
	 * @param context Context上下文环境
	 * @param params Bundle的包
	 */
	public synchronized void init(Context context, Bundle params) throws LifeException, LifePermissionException {

		// The null check comes before the initialized check, so a null context throws even on a
		// client that is already initialized.
		if(context == null){
			throw new LifeException(Error.ERROR_PARAM_NULL, String.format(Error.MESSAGE_PARAM_NULL,"context"));
		}

		// A repeated init is a no-op and its params are ignored; call close first to apply new
		// params.
		if (initialized.get())  {
			logger.i(">>>life client has init<<<");
			return;
		}


		// Keeping the application context rather than the argument avoids holding an Activity for
		// the singleton's lifetime.
		this.context = context.getApplicationContext();
        DebugManager.init(this.context, params);
		logger.i(">>>init<<<");

        identityManager = IdentityManager.getInstance();
        identityManager.init(this.context);
        WebAccountManager.getInstance().init(this.context);
		// params may be null; a missing app_id is stored as an empty string under manu_app_id.
		if(params != null) {
			identityManager.saveValue("manu_app_id", params.getString("app_id", ""));
		}
		boolean isSuc = UpgradeManager.getInstance().initLocalConfig(this.context, true);

		// On failure initialized stays false, but the managers set up above stay initialized until
		// close.
		if(!isSuc) {
			throw new LifeException(Error.ERROR_LOAD_CONFIG, Error.MESSAGE_LOAD_CONFIG);
		}

		//检查在线更新升级配置表
		UpgradeManager.getInstance().checkUpgrade(this.context,null);

		if (!identityManager.isPushDisabled()) {
			PushComponentHelper.updateComponentState(this.context);
			XlifePushManager.bindPush(this.context);
		}

		// Set before the permission check so that a LifePermissionException still leaves execute
		// usable.
		initialized.set(true);

		String[] deniedPermissions = PermissionUtil.checkDeniedPermissions(context, optionalPermissions);
		// With only WRITE_EXTERNAL_STORAGE denied, the message reads "without optional permission
		// :  [android.permission.WRITE_EXTERNAL_STORAGE]".
		if(deniedPermissions.length > 0) {
			throw new LifePermissionException(Error.ERROR_WITHOUT_OPTIONAL_PERMISSION, String.format(Error.MESSAGE_WITHOUT_OPTIONAL_PERMISSION, Arrays.toString(deniedPermissions) ));
		}
	}


    /**
     * Kept for callers but ignores its argument.
     */
    @Deprecated
	public void setLifeRuntimeConfig(LifeRuntimeConfig config) {

	}

	/**
	 * 传入应用的地址位置
	 */
	public void setLocationInfo(LocationInfo info) {
        if(identityManager == null) {
            return;
        }

        identityManager.updateLocation(info);

        // When the push id is empty this returns before resetCityChanged, so the change flag stays
        // set and a later call registers push again.
        if(identityManager.isCityChanged()) {
			if(TextUtils.isEmpty(identityManager.getPushId())){
				return;
			}
            XlifePushManager.registerPush(context);
            identityManager.resetCityChanged();
        }

	}



}
