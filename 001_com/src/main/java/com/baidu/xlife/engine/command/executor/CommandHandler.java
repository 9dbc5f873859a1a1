/*
 * Contract every URI-registered command target implements: arguments and callback in, result out.
 */
package com.baidu.xlife.engine.command.executor;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;

public abstract interface CommandHandler {
	
	Object execute(Bundle p, ILifeCallback callback);

}
