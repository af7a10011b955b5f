// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout), which no
// registry we reach serves. The app uses it only as the parameter type of the two listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
