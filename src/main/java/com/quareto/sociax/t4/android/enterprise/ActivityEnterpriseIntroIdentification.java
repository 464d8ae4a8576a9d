/*
 * Edits a company introduction and hands it back to the calling screen. When the intro extra is
 * present and non-empty, it prefills the input. Each later edit stores the text in intro, enables
 * OK only for non-empty text and updates the counter. OK returns intro under E_INTRO with
 * RESULT_OK, hides the keyboard and finishes.
 */
package com.quareto.sociax.t4.android.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.unit.UnitSociax;

/** 公司简介（发布认证）
 */
public class ActivityEnterpriseIntroIdentification extends QuaretoAbscractActivity {

    TextView okButton;
    TextView numberView;
    TextInputLayout inputLayout;
    EditText introEdit;
    private String intro;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprise_intro_identification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBar(this, true, "企业简介");

        okButton = (TextView) findViewById(R.id.intro_ok);
        numberView = (TextView) findViewById(R.id.intro_number);
        inputLayout = (TextInputLayout) findViewById(R.id.til_pwd);
        introEdit = (EditText) findViewById(R.id.intro_edit);

        String introExtra = getIntent().getStringExtra("intro");

        // The prefill happens before the watcher is attached, so it does not set intro, the OK
        // state or the counter.
        if (introExtra != null && !introExtra.equals("")) {
            introEdit.setText(introExtra);
        }

        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                intro = s.toString();

                if ("".equals(intro)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }

                // Shows the current length against a fixed 200, so 35 characters read 35/200.
                numberView.setText(s.length() + "/" + 200);
            }

        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intro holds the text from the most recent edit.
                setResult(RESULT_OK, new Intent().putExtra("E_INTRO", intro));
                UnitSociax.hideSoftKeyboard(ActivityEnterpriseIntroIdentification.this, introEdit);
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return null;
    }

}
