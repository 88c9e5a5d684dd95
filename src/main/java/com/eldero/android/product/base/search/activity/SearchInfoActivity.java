/*
 * Hosts one SearchListFragment in R.id.main_fram and gives it the intent's "bundle" extra as its
 * arguments. The back key goes to the attached fragment when it implements SearchBackHandler, and
 * otherwise the activity finishes.
 */
package com.eldero.android.product.base.search.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.BaseActivity;
import com.eldero.android.product.base.search.fragment.SearchListFragment;

/**
 * 搜索主界面
 */
public class SearchInfoActivity extends BaseActivity {

    private SearchBackHandler backHandler;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drop the saved fragment state so fragments are not restored on recreation
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        // The saved fragment state has to be cleared before this call, since the superclass
        // restores fragments here; showFragment adds a new fragment on every creation, and a
        // restored one would stack with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingmenu_frame_center);
        BaseActivity.instance = this;
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("bundle");
            showFragment(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragment(Bundle bundle) {
        SearchListFragment fragment = new SearchListFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.main_fram, fragment).commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // A fragment that does not implement SearchBackHandler throws ClassCastException here,
            // which is ignored, leaving the previous handler in place.
            this.backHandler = (SearchBackHandler) fragment;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Once a handler is set, the back key is fully delegated: finish is not called here, so
        // the fragment's onBack decides whether the activity closes.
        if (this.backHandler != null) {
            this.backHandler.onBack();
        } else {
            finish();
        }
    }

    public static abstract interface SearchBackHandler {
        public abstract void onBack();
    }

}
