/*
 * Callback through which a menu reports a selection as a type and a role.
 */
package com.valsario.prayertimes.Modules;

public interface MainMenuFragmentDelegate {
	public void mainMenuFragmentDidSelectItem(int type, int role);
}
