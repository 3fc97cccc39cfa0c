/*
 * Declares a stateless class whose only member is an empty no-argument constructor.
 */
package com.mivadex.whatsapp.status;

public class DataBindingInfo {
	
	public DataBindingInfo() {
	}
}
