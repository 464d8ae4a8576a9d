/*
 * Collects a points cost and its detail text from two inputs and hands them back to the screen
 * that launched it. The toolbar's save_event item and the right-hand title button do the same
 * thing: hide the keyboard for both fields, put the text under "cast" and "cast_detail", set
 * result code 1230 and finish. The left button and back only finish, so the caller receives no
 * data in those cases.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.unit.SociaxUIUtils;

public class EventCastActivity extends QuaretoAbscractActivity {

    private Toolbar toolbar;
    private EditText castEt;
    private EditText castDetailEt;

    /**
     * Returns true for every item, so menu clicks never fall through to other handlers; only
     * save_event produces a result.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.save_event:
                    SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this, castEt);
                    SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this, castDetailEt);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The text goes back untrimmed and unchecked, so the caller may receive empty
                    // strings.
                    bundle.putString("cast", castEt.getText().toString());
                    bundle.putString("cast_detail", castDetailEt.getText().toString());
                    intent.putExtras(bundle);
                    setResult(1230, intent);
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public String getPageTitle() {
        return "积分费用详情";
    }

    @Override
    public CustomTitle getCustomTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_cast_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }


    private void initViews() {
        castEt = (EditText) findViewById(R.id.event_cast_et);
        castDetailEt = (EditText) findViewById(R.id.event_cast_detail_et);
        initToolbar();
    }

    private void initData() {

    }

    /**
     * The toolbar's own title is blanked and its R.id.title view shows the page name instead; the
     * up arrow is disabled and initToolbarNavigation supplies the back icon.
     */
    private void initToolbar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.openOptionsMenu();
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        TextView titleText = (TextView) toolbar.findViewById(R.id.title);
        titleText.setText("积分费用详情");
        initToolbarNavigation(toolbar, R.drawable.img_back);
        toolbar.setOnMenuItemClickListener(menuItemListener);
    }

    @Override
    public View.OnClickListener getLeftClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this, castEt);
                SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this, castDetailEt);
                finish();
            }
        };
    }

    @Override
    public View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this, castEt);
                SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this, castDetailEt);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cast", castEt.getText().toString());
                bundle.putString("cast_detail", castDetailEt.getText().toString());
                intent.putExtras(bundle);
                setResult(1230, intent);
                finish();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds save_event, which menuItemListener handles.
        getMenuInflater().inflate(R.menu.save_menue, menu);
        return true;
    }

    @Override
    protected void onBackClick() {
        this.finish();
    }
}
