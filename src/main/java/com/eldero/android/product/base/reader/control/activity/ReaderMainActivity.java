/*
 * Hosts the bookshelf screen. onCreate inflates reader_main and adds a BookshelfFragment to
 * main_fram only when there is no saved state, so a recreated activity keeps its restored fragment
 * instead of adding a second one.
 */
package com.eldero.android.product.base.reader.control.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldero.android.dlgs.activity.R;
import com.eldero.android.product.base.reader.control.bookshelf.BookshelfFragment;

/*
 * 图书馆入口
 * */

public class ReaderMainActivity extends FragmentActivity {
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.reader_main);
        if (savedInstanceState == null) {
            BookshelfFragment bookshelfFragment = new BookshelfFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_fram, bookshelfFragment).commit();
        }
    }

}
