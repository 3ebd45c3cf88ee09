/*
 * Receives LocationAsyncTask's outcome: a store list that may be empty, or a failure whose
 * Throwable is set only for network errors.
 */
package com.soldavan.soukuai.task;

import com.soldavan.soukuai.home.entity.StoreEntity;

import java.util.List;

public interface LocationTaskCallback {
	void onLocationTaskSuccess(List<StoreEntity> list);

	void onLocationTaskFailure(Throwable t, int errorNo, String strMsg);
}
