/*
 * Declares how an implementer supplies the ShareInfo describing it.
 */
package interfaces;

import sharemanager.ShareInfo;

public interface IShareable {
	public ShareInfo getShareInfo();
}
