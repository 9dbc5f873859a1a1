/*
 * LifeException subtype that LifeClient.init throws when optional permissions are denied.
 */
package com.baidu.xlife;

public class LifePermissionException extends LifeException{

    public LifePermissionException(int code, String msg) {
        super(code, msg);
    }

    public LifePermissionException(Throwable e) {
        super(e);
    }
}
