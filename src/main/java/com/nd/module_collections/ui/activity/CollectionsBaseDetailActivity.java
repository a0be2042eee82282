/*
 * Builds each detail screen in a fixed order: the shared frame with its toolbar and top bar, the
 * subclass's layout inflated into the content frame, the up arrow, a presenter, then the
 * subclass's initView and initData. Subclasses fill the top bar through setTopbarContent and react
 * to the toolbar's more item by overriding optionMenuMore.
 */
package com.nd.module_collections.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.module_collections.R;
import com.nd.module_collections.ui.presenter.CollectionsDetailPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of a favourite's detail screens: a toolbar with the "more" menu, a top bar with the
 * source's icon, the title and the time, and the screen's own content below.
 */
public abstract class CollectionsBaseDetailActivity extends AppCompatActivity {

    protected CollectionsDetailPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collections_activity_base_detail);
        // The subclass layout must be inflated before initView runs, or findView would not find
        // its views.
        LayoutInflater.from(this).inflate(setContentViewId(), (ViewGroup) findViewById(R.id.fl_collections_content));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before initView and initData so both may already use the presenter.
        mPresenter = new CollectionsDetailPresenter(this);
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    /** The layout of the screen's content. */
    protected abstract int setContentViewId();

    protected View findView(int id) {
        return findViewById(id);
    }

    protected void setTopbarContent(String icon, String title, long time) {
        // time is in milliseconds and is shown as a date in the device's short date format,
        // without the time of day.
        ImageLoader.getInstance().displayImage(icon, (ImageView) findViewById(R.id.img_collections_icon));
        ((TextView) findViewById(R.id.tv_collections_title)).setText(title);
        ((TextView) findViewById(R.id.tv_collections_time)).setText(DateFormat.getDateFormat(this).format(time));
    }

    /** The "more" menu item. */
    protected void optionMenuMore() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collections_menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The more item is consumed here, home (the up arrow) closes the screen, and any other
        // item goes to the superclass.
        if (item.getItemId() == R.id.collections_menu_more) {
            optionMenuMore();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
