/*
 * The contract each share target implements to share a ShareInfo from a Context.
 */
package sharemanager;

import android.content.Context;

public interface IShare {
	void share(Context ctx, ShareInfo shareInfo);
}
