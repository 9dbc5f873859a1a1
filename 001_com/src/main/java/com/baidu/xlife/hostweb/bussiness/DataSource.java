/*
 * Contract for handlers called with a method name or key plus JSON or extra text. T is only the
 * return type of fetchValue; the key-based calls always return String. AbstractData implements it
 * with T bound to Object.
 */
package com.baidu.xlife.hostweb.bussiness;

/**
 * A concrete data source which execute some operations.
 * 
 * 
 * @param <T> type of data where the result holded in
 */
public interface DataSource<T> {
	
	
	/**
	 * Handle a request with a json formatted string, with the result returned.
	 * @param requestMehtod the request method name
	 * @param jsonRequest the json formatted string
	 * @return the result
	 */
	  T fetchValue(String requestMehtod, String jsonRequest);

	  /**
	   * Handle a data fetch request with respect to a {@code key}.
	   * @param fetchKey the flag to call the right method
	   * @param extra the extra
	   * @param action the action to the source
	   * @return the result
	   */
	  String fetchValueWithKey(String fetchKey, String extra, String action);

	  /**
	   * Takes a key and a value and returns a String; what it does is left to each implementation.
	   */
	  String getString2(String fetchKey, String value);
	  
	  /**
	   * If{@code fetchKey} is valid, enable the function, otherwise do nothing.
	   * @param fetchKey the flag to call the right method
	   * @param extra the extra info
	   */
	  boolean isEnabled(String fetchKey, String extra);

	  

}
