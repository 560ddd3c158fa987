/*
 * Receivers for the raw reply text that network tasks hand back to screens.
 */
package com.cylezo;

public interface InterfaceFunc {
	public void callback(String responce);

	public void callback2(String responce);

	public void callback3(String responce);
}
