// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.layout;

import android.view.View;

public interface FindView {
	View IfindView(int id);
}
