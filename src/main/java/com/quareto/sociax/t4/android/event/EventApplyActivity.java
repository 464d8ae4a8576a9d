/*
 * Lets the user sign up for an event. submitApply validates the form. For an event with a points
 * cost, it fetches the current user's score, sets the one shared payment dialog to its
 * enough-score or top-up state, and shows it; a free event goes straight to doApply. The dialog's
 * confirm button reads hasEnoughScore when clicked, then either applies or opens
 * ActivityScoreTopUp. doApply sends the form fields that submitApply stored, so it must run after
 * validation has filled them.
 */
package com.quareto.sociax.t4.android.event;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phonechain.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.ListDialog;
import com.quareto.sociax.t4.android.gift.ActivityScoreTopUp;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名页面
 */
public class EventApplyActivity extends QuaretoAbscractActivity implements View.OnClickListener {
    private TextView sexTv;
    private EditText nameEt, phoneEt, remarkEt;
    private TextView submitTv;
    private SmallDialog loadingDialog;
    private String eventId;
    /**
     * cast holds the event's points cost as a string, where null or empty means a free event. type
     * is only compared with "list" after a successful apply.
     */
    private String cast, type;
    // -1 表示尚未选择性别
    private int sex = -1;
    private String name, phone, remark;
    private LinearLayout integralYesLayout;
    private RelativeLayout integralNoLayout;
    private TextView priceTv;
    private Button sureBtn;
    /**
     * Starts true and is rewritten by each paid-event score check before the dialog is shown; the
     * confirm button branches on it.
     */
    private boolean hasEnoughScore = true;
    /**
     * Built once in initDialog, then reconfigured in place by showEnoughScore and
     * showScoreInsufficient rather than recreated.
     */
    private Dialog dialog;

    @Override
    public String getPageTitle() {
        return "报名活动";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_apply);
        setupTitleBar(EventApplyActivity.this, true, "报名活动");
        // Must come before initDialog, which writes cast into the price text; a missing eid stops
        // the screen here with an AssertionError.
        readIntentExtras();
        initViews();
        // Runs after initViews because the listeners attach to the views found there.
        setClickListeners();
        initDialog();
    }

    /**
     * Switches the shared dialog to its top-up state: it hides the notice with INVISIBLE, which
     * keeps its space, swaps the two integral layouts and relabels the button and price text.
     * These changes stay on the dialog until showEnoughScore resets them.
     */
    public void showScoreInsufficient() {
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        title.setText("积分不足");
        notice.setVisibility(View.INVISIBLE);
        integralYesLayout = (LinearLayout) dialog.findViewById(R.id.integral_y_ll);
        integralNoLayout = (RelativeLayout) dialog.findViewById(R.id.integral_n_rl);
        integralNoLayout.setVisibility(View.VISIBLE);
        integralYesLayout.setVisibility(View.GONE);
        priceTv = (TextView) dialog.findViewById(R.id.price);
        sureBtn = (Button) dialog.findViewById(R.id.sure);
        sureBtn.setText("去充值");
        priceTv.setText("是否充值");
    }

    /**
     * Restores the enough-score state. Title, price and button text are reset here because
     * showScoreInsufficient overwrites them on the same dialog instance. initDialog must already
     * have set priceTv and sureBtn.
     */
    public void showEnoughScore() {
        ((TextView) dialog.findViewById(R.id.title)).setText("");
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        notice.setText("报名活动");
        priceTv.setText(cast + "积分");
        sureBtn.setText("确定");
        notice.setVisibility(View.VISIBLE);
        integralYesLayout = (LinearLayout) dialog.findViewById(R.id.integral_y_ll);
        integralNoLayout = (RelativeLayout) dialog.findViewById(R.id.integral_n_rl);
        integralNoLayout.setVisibility(View.GONE);
        integralYesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the dialog once, with the price from cast already filled in, and caches sureBtn and
     * priceTv for showEnoughScore. The confirm button dismisses the dialog whichever branch it
     * takes.
     */
    public void initDialog() {
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_record_pay);
        dialog.setCanceledOnTouchOutside(true);
        integralYesLayout = (LinearLayout) dialog.findViewById(R.id.integral_y_ll);
        integralNoLayout = (RelativeLayout) dialog.findViewById(R.id.integral_n_rl);
        priceTv = (TextView) dialog.findViewById(R.id.price);
        sureBtn = (Button) dialog.findViewById(R.id.sure);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        notice.setText("报名活动");
        priceTv.setText(cast + "积分");

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set by the last score check in submitApply, not rechecked at click time.
                if (hasEnoughScore) {
                    doApply();
                    dialog.dismiss();
                } else {
                    Intent intent = new Intent(EventApplyActivity.this, ActivityScoreTopUp.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 设置按钮监听事件
     */
    private void setClickListeners() {
        sexTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        submitTv = (TextView) findViewById(R.id.btn_do_apply);
        remarkEt = (EditText) findViewById(R.id.et_apply_beizhu);
        phoneEt = (EditText) findViewById(R.id.et_apply_phone);
        sexTv = (TextView) findViewById(R.id.tv_apply_sex);
        nameEt = (EditText) findViewById(R.id.et_apply_name);
        loadingDialog = new SmallDialog(EventApplyActivity.this, "操作中...");
    }

    /**
     * 读取intent中传递过来的活动id
     */
    private void readIntentExtras() {
        // Only eid's presence is checked; cast and type may be absent and stay null, which later
        // code treats as a free event with no redirect.
        if (getIntent().hasExtra("eid")) {
            eventId = getIntent().getStringExtra("eid");
            cast = getIntent().getStringExtra("cast");
            type = getIntent().getStringExtra("type");
        } else {
            throw new AssertionError("there need a eid at EventApplyActivity");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_apply;
    }

    @Override
    protected CustomTitle getCustomTitle() {
        return null;
    }

    /**
     * Handles the two views registered in setClickListeners; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_apply_sex:
                showSexPicker();
                break;
            case R.id.btn_do_apply:
                submitApply();
                break;
            default:
                break;
        }
    }

    /**
     * 提交报名
     */
    private void submitApply() {
        // Checks run in the order name, sex, phone present, phone format. The first failure shows
        // a toast and returns, so each tap shows at most one message. The remark may be empty.
        name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("姓名不能为空");
            return;
        }
        if (sex == -1) {
            ToastUtil.showToast("请选择性别");
            return;
        }
        phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入联系方式");
            return;
        }
        if (!SociaxUIUtils.isPhone(phone)) {
            Toast.makeText(this, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        remark = remarkEt.getText().toString().trim();

        //判断收费的活动
        if (cast != null && !cast.equals("")) {
            // Fetches the current user's profile on every paid submit so the score is current; on
            // error only a failure toast appears and no dialog opens.
            Quareto.getInstance().getUserApi().getUserInfo(Quareto.getCurrentUser(), new AppSettings.RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    List<ModelUser> data = (List<ModelUser>) o;
                    // Strictly greater than: a score of 100 against cast "100" counts as
                    // insufficient, while 101 passes. Both strings must parse as integers, and
                    // only the first user in the returned list is read.
                    if (Integer.parseInt(data.get(0).getUserCredit().getScore_value()) > Integer.parseInt(cast)) {
                        hasEnoughScore = true;
                        showEnoughScore();
                        showApplyDialog();
                    } else {
                        hasEnoughScore = false;
                        showScoreInsufficient();
                        showApplyDialog();
                    }
                }

                @Override
                public void onError(Object o) {
                    ToastUtil.showToast("报名失败");
                }
            });

        } else {
            // Free events skip the dialog and apply immediately.
            doApply();
        }
    }

    /**
     * 展示选择性别对话框
     */
    public void showSexPicker() {
        ListDialog.Builder builder = new ListDialog.Builder(this);
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 stores 1 and every other position stores 0, which matches the order
                // of the list filled below; reordering that list would swap the stored values.
                if (position == 0) {
                    sex = 1;
                    sexTv.setText("男");
                    sexTv.setTextColor(getResources().getColor(R.color.black));
                } else {
                    sex = 0;
                    sexTv.setText("女");
                    sexTv.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
        List<String> sexes = new ArrayList<String>();
        sexes.add("男");
        sexes.add("女");
        builder.show(sexes);
    }


    /**
     * Shows whichever state showEnoughScore or showScoreInsufficient set last.
     */
    private void showApplyDialog() {
        dialog.show();
    }


    /**
     * Sends the name, phone and remark that submitApply saved, the chosen sex, and a fixed 1 as
     * the fourth argument.
     */
    private void doApply() {
        // On a true result the caller gets result code 101. When type is "list", the event detail
        // opens with the same eid and cast before this screen closes; a false result says it failed
        // and stays. onError expects the message as a String.
        loadingDialog.show();
        ((Quareto) getApplicationContext()).getEventApi().applyEvent(
                eventId, name, sex, 1, phone, remark, new AppSettings.RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // Both callbacks close the loading dialog, so it does not stay up after
                        // the request ends.
                        boolean result = (Boolean) o;
                        loadingDialog.dismiss();
                        if (result) {
                            setResult(101);
                            ToastUtil.showToast("报名成功");
                            if (type != null && type.equals("list")) {
                                Intent intent = new Intent(EventApplyActivity.this, EventDetailActivity.class);
                                intent.putExtra("eid", eventId);
                                intent.putExtra("cast", cast);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            ToastUtil.showToast("报名失败");
                        }
                    }

                    @Override
                    public void onError(Object o) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast((String) o);
                    }
                });
    }

}
