/*
 * A single-method listener that receives one WebEvent for each posted event.
 */
package com.selvanix.web.config;

/** Gets the events pages post (WebManager.addEventListenerFromAllH5 / FromSpecifyH5). */
public interface WebEventListener {
    void onEventReceived(WebEvent event);
}
