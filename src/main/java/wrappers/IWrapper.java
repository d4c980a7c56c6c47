/*
 * Contract for binders: attach a view, bind data, give layout, clean up.
 */
package wrappers;

import android.view.View;

import interfaces.IClean;

public interface IWrapper extends IClean{
	public void Display(Object objectData, Object... extra);

	public int GetLayoutId();
	
	public void SetBaseView(View baseView);
}
