/*
 * Builds a signed GET request to the user login-check endpoint, with no parameters or headers of
 * its own.
 */
package com.baidu.xlife.common.net.task;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;

public class CheckLoginNetTask extends BaseSignedNetTask {

	public CheckLoginNetTask() {
		super(NetTask.RequestType.GET, "/common/v1/user/checklogin");
	}

}
