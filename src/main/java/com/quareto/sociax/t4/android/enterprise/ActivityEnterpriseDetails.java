/*
 * Shows one company's details and lets the user open a private chat with its owner. onCreate reads
 * the ModelEnterprise from the enterprise extra, sets up the toolbar and views, and requests the
 * details, which detailsCallback passes to fillDetails to fill the fields. The ask button checks
 * chat permission on a worker thread and posts the outcome to handler. The handler dismisses the
 * loading dialog and then shows a toast or opens a single chat. The dialog is created at the end
 * of onCreate, before any click can show it.
 */
package com.quareto.sociax.t4.android.enterprise;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelEnterprise;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** 公司详情
 */
public class ActivityEnterpriseDetails extends QuaretoAbscractActivity {

    private Toolbar toolbar;
    private ImageView logoView;
    private TextView nameView;
    private TextView identificationView;
    private TextView addressView;
    private TextView introView;
    private TextView scaleView;
    private TextView businessView;
    private TextView addressDetailView;
    private TextView telView;
    private TextView emailView;
    private TextView ownerView;
    private TextView askButton;
    private TextView recommendButton;

    private ModelEnterprise enterprise;
    private String enterpriseId;
    private Drawable stateIcon;
    private int position;

    private LoadingDialog loadingDialog;
    private int companyUid;
    private String companyName;
    private String companyUname;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views. It reads an outcome code from arg1: 0 means refused, 1 means allowed with the owner
     * uid in arg2 and the name in obj, and 2 means the check failed. The dialog is dismissed first
     * whatever the code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            switch (msg.arg1) {
                case 0:
                    ToastUtil.showMessage("");
                    Toast.makeText(ActivityEnterpriseDetails.this, "您没有权限给TA发私信", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    //跳转聊天界面
                    UserSqlHelper mHelper = UserSqlHelper.getInstance(ActivityEnterpriseDetails.this);
                    // A locally stored user supplies the face and remark for the chat. When no
                    // user is stored, a bare ModelUser carrying only the uid is used. In both
                    // cases the name from the message replaces the stored name.
                    ModelUser user = mHelper.getUserById(msg.arg2);
                    if (user == null) {
                        user = new ModelUser();
                        user.setUid(msg.arg2);
                    }
                    user.setUserName((String) msg.obj);

                    TSChatManager.createSingleChat(user.getUid(),
                            user.getUserName(),
                            user.getFace(), user.getRemark());

                    break;
                case 2:
                    ToastUtil.showError("网络错误");
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprise_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
        initToolbar();
        initViews();
        loadDetails();

        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        openOptionsMenu();
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        final TextView textView = (TextView) toolbar.findViewById(R.id.title);
        textView.setText("");

        initToolbarNavigation(toolbar, R.drawable.img_back);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * Without the enterprise extra, enterpriseId stays null, companyUid stays 0 and companyUname
     * stays null, and loadDetails then sends the null id. With it, the numeric id is concatenated
     * into a string, so 12 becomes "12".
     */
    private void readIntent() {
        if (getIntent().hasExtra("enterprise")) {
            enterprise = (ModelEnterprise) getIntent().getSerializableExtra("enterprise");
            enterpriseId = "" + enterprise.getId();
            companyUid = enterprise.getCy_uid();
            companyUname = enterprise.getUname();
        }
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onStop() {
        // The loading dialog is also dismissed here, when the activity stops.
        loadingDialog.dismiss();
        super.onStop();
    }

    //初始化视图
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.enterprise_details_logo);
        nameView = (TextView) findViewById(R.id.enterprise_details_name);
        identificationView = (TextView) findViewById(R.id.enterprise_details_identification);
        addressView = (TextView) findViewById(R.id.enterprise_details_address1);
        introView = (TextView) findViewById(R.id.enterprise_details_info);
        scaleView = (TextView) findViewById(R.id.enterprise_details_scale);
        businessView = (TextView) findViewById(R.id.enterprise_details_business);
        addressDetailView = (TextView) findViewById(R.id.enterprise_details_address);
        telView = (TextView) findViewById(R.id.enterprise_details_tel);
        emailView = (TextView) findViewById(R.id.enterprise_details_email);
        ownerView = (TextView) findViewById(R.id.enterprise_details_owner);
        askButton = (TextView) findViewById(R.id.enterprise_details_ask);
        recommendButton = (TextView) findViewById(R.id.enterprise_details_recommend_btn);

        // Hidden when the owner uid equals the logged-in user's uid, so users cannot ask their own
        // company. This needs companyUid to be set already, which is why readIntent runs before
        // initViews.
        askButton.setVisibility(companyUid == Quareto.getCurrentUser().getUid() ? View.GONE : View.VISIBLE);

        askButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The permission check is a blocking call, so it runs on a worker thread and
                // reports back through handler: status 1 or 0, or 2 when the check fails. Other
                // statuses send nothing.
                loadingDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Api.ChatPermissionApi api = new Api.ChatPermissionApi();

                        String jsonStr = null;
                        try {
                            // checkPermission returns the raw JSON reply, and ModelBackMessage
                            // parses it to give the status.
                            jsonStr = (String) api.checkPermission(companyUid);
                            ModelBackMessage backMessage = new ModelBackMessage(jsonStr);

                            if (backMessage.getStatus() == 1) {
                                //跳转聊天界面
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.arg2 = companyUid;
                                // The owner's name, from the enterprise extra.
                                msg.obj = companyUname;
                                handler.sendMessage(msg);
                            } else if (backMessage.getStatus() == 0) {
                                Message msg = new Message();
                                msg.arg1 = 0;
                                handler.sendMessage(msg);
                            }
                        } catch (ApiException e) {
                            // obtainMessage(what, arg1, arg2) puts 2 in arg1, which handleMessage
                            // treats as the network error case. All three caught exceptions take
                            // this path.
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(0, 2, 0));
                        } catch (DataInvalidException e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(0, 2, 0));
                        } catch (VerifyErrorException e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(0, 2, 0));
                        }

                    }
                }).start();
            }
        });
    }

    private void loadDetails() {
        // The reply arrives later in detailsCallback, which passes it to fillDetails.
        new Api.EnterpriseApi().getDetails(enterpriseId, detailsCallback);
    }

    //填充数据
    private void fillDetails(JSONObject object) {
        // Fields are filled in order, and the first missing key throws JSONException, which leaves
        // every later view unchanged.
        try {
            // The default_user image shows while the logo loads and if loading fails, and
            // DiskCacheStrategy.ALL caches both the source and the resized image on disk.
            Glide.with(Api.context)
                    .load(object.getString("cy_logo_attach"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.default_user)
                    .placeholder(R.drawable.default_user)
                    .into(logoView);
            companyName = object.getString("cy_name");
            nameView.setText(companyName);

            // Only a cy_state of "3" counts as verified, and every other value is shown as
            // unverified.
            if (object.getString("cy_state").equals("3")) {
                identificationView.setText("已认证");
                stateIcon = getResources().getDrawable(R.drawable.company_verified);
            } else {
                identificationView.setText("未认证");
                stateIcon = getResources().getDrawable(R.drawable.company_unverified);
            }

            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // minimum width and height before it is placed to the left of the text.
            stateIcon.setBounds(0, 0, stateIcon.getMinimumWidth(),
                    stateIcon.getMinimumHeight());
            identificationView.setCompoundDrawables(stateIcon, null, null, null);

            // cy_location appears twice: here with the 地址： prefix, and later plain in the detail
            // section.
            addressView.setText("地址：" + object.getString("cy_location"));

            // The recommend button is visible only when cy_recommend is exactly 1.
            if (object.getInt("cy_recommend") == 1) {
                recommendButton.setVisibility(View.VISIBLE);
            } else {
                recommendButton.setVisibility(View.GONE);
            }

            introView.setText(object.getString("cy_introduce"));
            scaleView.setText(object.getString("cy_size"));
            businessView.setText(object.getString("cy_business"));
            addressDetailView.setText(object.getString("cy_location"));
            telView.setText(object.getString("cy_contact_tel"));
            emailView.setText(object.getString("cy_contact_email"));
            ownerView.setText(object.getString("cy_legal_deputy"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the result to a JSONObject. onError does nothing, so a failed request leaves the views
     * empty.
     */
    final AppSettings.RequestCallback detailsCallback = new AppSettings.RequestCallback() {
        @Override
        public void onSuccess(Object dataSource) {
            JSONObject object = (JSONObject) dataSource;
            fillDetails(object);
        }

        @Override
        public void onError(Object errorMsg) {

        }
    };
}
