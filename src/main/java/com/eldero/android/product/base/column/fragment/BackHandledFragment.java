/*
 * Fragment base class that requires its hosting activity to implement ColumnListener. onCreate
 * casts the activity into hostActivity or throws ClassCastException, and every onStart reports the
 * fragment through onItemAdded. Subclasses decide in handleBackPressed whether they consume a back
 * press.
 */
package com.eldero.android.product.base.column.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.android.product.base.column.listener.ColumnListener;

public abstract class BackHandledFragment extends Fragment {
    protected ColumnListener hostActivity;

    public abstract boolean handleBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof ColumnListener)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.hostActivity = (ColumnListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.hostActivity.onItemAdded(this);
    }

}
