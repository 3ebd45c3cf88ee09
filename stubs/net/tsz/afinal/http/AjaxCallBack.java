// A small working replacement of the afinal library's AjaxCallBack, written for this project.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
