/*
 * Base activity for pages: every back route (the toolbar navigation icon, the ActionBar up arrow
 * and the default title-bar left key) ends in onBackClick, which finishes by default, while
 * subclasses supply the layout and optionally a title and title-bar listeners.
 */
package com.quareto.sociax.t4.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quareto.sociax.component.CustomTitle;

/**
 * 页面基类。onCreate 与 initActivity 是同一个入口：子类调 super.onCreate(b) 或在自己的
 * onCreate 里只调 super.initActivity(b)，两条路都只执行一次 Activity.onCreate、设置
 * getLayoutId() 的布局并开始 fragmentTransaction（子类 add 后自己 commit）。
 */
public abstract class QuaretoAbscractActivity extends AppCompatActivity {

    /** 已 begin 的事务，子类 add 后 commit */
    protected FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
    }

    /** 代替 super.onCreate 调用时也只初始化一次 */
    protected void initActivity(Bundle savedInstanceState) {
        // The only call to Activity.onCreate; a subclass overriding onCreate must reach here
        // exactly once, through super.onCreate or initActivity, not both.
        super.onCreate(savedInstanceState);
        // getPageTitle runs before setContentView, so an override cannot read views from the
        // layout.
        String title = getPageTitle();
        if (title != null) {
            setTitle(title);
        }
        setContentView(getLayoutId());
        // Begun but never committed here; fragments a subclass adds stay unattached until it calls
        // commit.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
    }

    /** 页面布局 */
    protected abstract int getLayoutId();

    /** 页面标题，null 时不设置 */
    public String getPageTitle() {
        return null;
    }

    /** 自定义标题栏，默认没有 */
    protected CustomTitle getCustomTitle() {
        return null;
    }

    /** Toolbar 返回按钮：图标 + 点击返回 */
    protected void initToolbarNavigation(Toolbar toolbar, int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    /** 没有 Toolbar 的页面：设置标题，有 ActionBar 时显示返回 */
    protected void setupTitleBar(Activity activity, boolean showBack, String title) {
        // The title goes on the given activity, but the ActionBar is this activity's own; with no
        // ActionBar only the window title changes.
        activity.setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackClick();
        // Returning true tells AppCompat the up event was handled.
        return true;
    }

    /** 标题栏左键，默认返回 */
    public View.OnClickListener getLeftClickListener() {
        // A new listener on each call; it routes to onBackClick, so overriding that one method
        // changes every back path.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        };
    }

    /** 标题栏右键，默认没有 */
    public View.OnClickListener getRightClickListener() {
        return null;
    }

    /** 标题栏操作键，默认没有 */
    public View.OnClickListener getActionClickListener() {
        return null;
    }

    /** 返回 */
    protected void onBackClick() {
        finish();
    }
}
