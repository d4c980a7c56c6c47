/*
 * Sorts the SidebarItem children of a Mysiteapp response into four controller lists by item type
 * (archive, category, page and tag) and publishes each list to DataManager under a fixed key. A
 * Navigation child instead updates the next-page URL for the sidebar screen. Results reach callers
 * only through DataManager, and the method always returns null. For null or non-Mysiteapp input
 * all four lists are still published, empty.
 */
package dataalgorithms;

import android.text.Html;

import com.telterel.SidebarActivity;

import controllers.ListCellController;
import controllers.SidebarItemController;

import data.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.MSAObj;
import models.Mysiteapp;
import models.Navigation;
import models.SidebarItem;
import models.SidebarItem.eSidebarItemType;

import pagemanager.PageManager;

import usermanagment.UserManagment;

import wrappers.SidebarItemWrapper;

public class SideBarDataAlgorithm implements IDataAlgorithm {

	@Override
	public Object HandleDataObject(Object obj) {
		// All four keys are filled up front so the lookups in the switch and in the publishing
		// step never get null.
		Map<eSidebarItemType, ArrayList<ListCellController>> listAdapterObjects = new HashMap<eSidebarItemType, ArrayList<ListCellController>>();;
		listAdapterObjects.put(eSidebarItemType.ARCHIVE, new ArrayList<ListCellController>());
		listAdapterObjects.put(eSidebarItemType.CATEGORY, new ArrayList<ListCellController>());
		listAdapterObjects.put(eSidebarItemType.PAGE, new ArrayList<ListCellController>());
		listAdapterObjects.put(eSidebarItemType.TAG, new ArrayList<ListCellController>());
		if (obj != null && obj instanceof Mysiteapp) {
			Mysiteapp msa = (Mysiteapp) obj;
			UserManagment.ExtractUserLogoutUrlFromMSAObj(msa);
			for (MSAObj m: msa.GetChildren()) {
				if (m instanceof SidebarItem) {
					((SidebarItem) m).setSpannedTitle(Html.fromHtml(((SidebarItem) m).getTitle()));
					SidebarItemController mController = new SidebarItemController();
					mController.setSidebarItem(((SidebarItem) m).clone());
					mController.SetWrapperClass(SidebarItemWrapper.class);
					// An item whose type matches none of these cases is not added to any list.
					switch (((SidebarItem) m).getType()) {
						case ARCHIVE:
							listAdapterObjects.get(eSidebarItemType.ARCHIVE).add(mController);
							break;
							
						case CATEGORY:
							listAdapterObjects.get(eSidebarItemType.CATEGORY).add(mController);
							break;
							
						case PAGE:
							listAdapterObjects.get(eSidebarItemType.PAGE).add(mController);
							break;
							
						case TAG:
							listAdapterObjects.get(eSidebarItemType.TAG).add(mController);
							break;
					}
				}
				else if (m instanceof Navigation) {
					PageManager.UpdateNextPageUrl(((Navigation) m), SidebarActivity.class);
				}
	        }
		}
		
		// These fixed keys are how consumers find the lists, and each list is replaced on every
		// call, even when it is empty.
		DataManager.SetSyncronizedObjByClass("ArchiveList", listAdapterObjects.get(eSidebarItemType.ARCHIVE));
		DataManager.SetSyncronizedObjByClass("CategoryList", listAdapterObjects.get(eSidebarItemType.CATEGORY));
		DataManager.SetSyncronizedObjByClass("PageList", listAdapterObjects.get(eSidebarItemType.PAGE));
		DataManager.SetSyncronizedObjByClass("TagsList", listAdapterObjects.get(eSidebarItemType.TAG));
		return null;
	}
}
