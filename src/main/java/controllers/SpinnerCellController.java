package controllers;

/**
 * Controller class for SpinnerRow view.
 */
public class SpinnerCellController extends ListCellController {
	/**
	 * A spinner row shows no model, so there is never display data.
	 */
	@Override
	public Object GetDisplayData() {
		return null;
	}
}
