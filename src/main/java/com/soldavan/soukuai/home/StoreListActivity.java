/*
 * Lists the stores passed in the "storeList" extra. Tapping one makes it the application-wide
 * selected store, saves the whole list in MyApplication and closes with result code 1001.
 */
package com.soldavan.soukuai.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.MyApplication;
import com.soldavan.soukuai.R;
import com.soldavan.soukuai.home.adapter.StoreListAdapter;
import com.soldavan.soukuai.home.entity.StoreEntity;

import java.util.List;

/**
 * 定位到多个门店时选择一个：选中后设为当前门店并以 1001 返回
 */
public class StoreListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int SELECT_STORE_CODE = 1001;
	private List<StoreEntity> list;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_storelist);
		super.onCreate(savedInstanceState);
		setTitleName(R.string.storeList);
		// A missing extra leaves list null; the adapter then shows no rows, so onItemClick cannot
		// run.
		list = (List<StoreEntity>) getIntent().getSerializableExtra("storeList");
		ListView lv_storelist = (ListView) findViewById(R.id.lv_storelist);
		lv_storelist.setAdapter(new StoreListAdapter(this, list));
		lv_storelist.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyApplication.setSelectedStore(list.get(position));
		MyApplication.setStoreList(list);
		// 1001 is passed as the result code, so the caller checks resultCode rather than
		// requestCode.
		setResult(SELECT_STORE_CODE);
		finish();
	}
}
