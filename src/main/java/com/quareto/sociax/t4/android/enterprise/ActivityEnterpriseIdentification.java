/*
 * Shows a company verification form, fills it from any saved verification record, and submits it
 * through the company API. onCreate builds the views, starts the prefill request, prepares the
 * category dialog and size picker, then requests the category list, the size list and the province
 * list; the two list responses share a counter that closes the loading dialog. Region lists load
 * on worker threads and are posted to AreaHandler, which fills the province list and the city and
 * district maps that the address picker reads. A logo is picked from the gallery or camera,
 * uploaded on an IO thread, and its attachment id is kept. On submit, validateInput copies the
 * text fields into member fields, and createEnterprise sends them.
 */
package com.quareto.sociax.t4.android.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.modle.EnterpriseIdentificationBean;
import com.quareto.sociax.net.UriParams;
import com.quareto.sociax.t4.adapter.ClassifyAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.AreaPickerPopup;
import com.quareto.sociax.t4.android.dialog.ListDialog;
import com.quareto.sociax.t4.android.dialog.WheelPickerPopup;
import com.quareto.sociax.t4.android.event.EventPhotosBean;
import com.quareto.sociax.t4.android.img.ImageCompressor;
import com.quareto.sociax.t4.android.temp.TempFileManager;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.t4.component.SmallDialog;
import com.quareto.sociax.t4.model.ModelAreaInfo;
import com.quareto.sociax.t4.model.ModelCompanyClassify;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.sociax.unit.FormPost;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.yixia.camera.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The member fields name, classifyId, intro, logoId and the rest hold the values that are sent on
 * submit. They are filled from three places: the prefill response, the pickers and dialogs, and
 * validateInput, which reads the edit boxes again just before sending.
 */
public class ActivityEnterpriseIdentification extends QuaretoAbscractActivity implements View.OnClickListener, AreaPickerPopup.AreaSelectListener, WheelPickerPopup.OnItemChosenListener {
    private ImageView logoView, logoPreview;
    private TextView categoryView, peopleNumView;
    private TextView addressView;
    private TextView submitView;
    private TextView introView;
    private TempFileManager tempHelper;
    private File captureFile;
    private ListView categoryList;
    private SmallDialog loadingDialog;
    /**
     * Counts how many of the two list requests (categories and sizes) have finished, whether they
     * succeeded or failed. It is never reset, so the loading dialog closes only once.
     */
    private int loadedCount = 0;
    /**
     * classifyNames and classifies are parallel lists that classifyCallback fills in the same
     * loop. A position in the category list therefore picks the name and the model at the same
     * index.
     */
    ArrayList<String> classifyNames = new ArrayList<>();
    ArrayList<ModelCompanyClassify> classifies = new ArrayList<>();
    /**
     * Size titles in server order. The size picker shows them, and onItemChosen turns the chosen
     * index into sizeId.
     */
    ArrayList<String> scaleNames = new ArrayList<>();
    ClassifyAdapter categoryAdapter;
    private AreaPickerPopup areaWindow;
    /**
     * Created in initViews on the UI thread, so its messages are handled on that thread even
     * though loadRegions posts them from worker threads.
     */
    protected AreaHandler areaHandler;
    private EditText nameEdit, licenseEdit, bossEdit, businessEdit, addressEdit, telEdit, emailEdit;
    private String name;
    private String classifyId;
    private String intro;
    private String logoId;
    private String licenseNumber;
    private String legalRepresentative;
    private String sizeId;
    private String business;
    private String provinceId;
    private String cityId;
    private String areaId;
    private String street;
    private String tel;
    private String email;
    private String classifyName;
    private RelativeLayout logoLayout;
    private RelativeLayout categoryLayout;
    private Dialog categoryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the init calls matters. initViews must come first, because the prefill
        // callback started in initTempHelper writes into the views. initCategoryDialog creates
        // categoryAdapter before the classify request is sent, and classifyCallback calls
        // notifyDataSetChanged on that adapter.
        super.onCreate(savedInstanceState);
        setupTitleBar(this, true, "企业认证");
        initViews();
        initTempHelper();
        initCategoryDialog();
        // scaleNames is still empty here. The onClick handler for the size view passes the current
        // list to setItems before it shows the picker.
        scaleWindow = new WheelPickerPopup<>(this, scaleNames, 0, -1, -2, peopleNumView.getText().toString());
        scaleWindow.setListener(this);
        loadingDialog = new SmallDialog(this, getResources().getString(R.string.loading_more));
        loadingDialog.show();
        // Each of these two requests ends in either onSuccess or onError of its callback, and both
        // paths increase loadedCount.
        new Api.EnterpriseApi().getClassifies(classifyCallback);
        new Api.EnterpriseApi().getSizeList(scaleCallback);
        // Parent id "0" asks for the top level. AreaHandler then asks for the cities of each
        // province, and the districts after that.
        loadRegions("0", "PROVINCE");
    }

    private void initTempHelper() {
        // Also starts the request for any saved verification record, through loadEnterpriseInfo.
        tempHelper = new TempFileManager(this, null);
        loadEnterpriseInfo();
    }

    private void initViews() {
        areaHandler = new AreaHandler();
        introView = (TextView) findViewById(R.id.enterprise_intro);
        logoView = (ImageView) findViewById(R.id.enterprise_logo);
        logoPreview = (ImageView) findViewById(R.id.enterprise_logo_2);
        logoLayout = (RelativeLayout) findViewById(R.id.enterprise_logo_rl);
        categoryLayout = (RelativeLayout) findViewById(R.id.enterprise_category_lay);
        addressView = (TextView) findViewById(R.id.enterprise_pca_address);
        peopleNumView = (TextView) findViewById(R.id.enterprise_peoplenum);
        categoryView = (TextView) findViewById(R.id.enterprise_category_name);
        submitView = (TextView) findViewById(R.id.enterprise_submit);
        nameEdit = (EditText) findViewById(R.id.enterprise_name);
        licenseEdit = (EditText) findViewById(R.id.enterprise_number);
        bossEdit = (EditText) findViewById(R.id.enterprise_boss);
        businessEdit = (EditText) findViewById(R.id.enterprise_business);
        addressEdit = (EditText) findViewById(R.id.enterprise_details_address);
        telEdit = (EditText) findViewById(R.id.enterprise_tel);
        emailEdit = (EditText) findViewById(R.id.enterprise_email);
        introView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        peopleNumView.setOnClickListener(this);
        nameEdit.clearFocus();
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * A single picker instance kept for the whole activity. The size list is given to it again
     * each time it is opened.
     */
    private WheelPickerPopup scaleWindow;

    final AppSettings.RequestCallback classifyCallback = new AppSettings.RequestCallback() {
        @Override
        public void onSuccess(Object data) {
            // Both list requests share this counter, and the loading dialog closes only when it
            // reaches 2. A failed request counts too, and shows its message.
            loadedCount++;
            if (loadedCount == 2) {
                loadingDialog.dismiss();
            }
            // Each element is expected to have a "title" string, which goes into classifyNames.
            // The whole object becomes a ModelCompanyClassify. If parsing fails partway, the
            // entries read so far stay in the lists.
            JSONArray array = (JSONArray) data;
            try {
                for (int i = 0; i < array.length(); i++) {
                    ModelCompanyClassify classify = new ModelCompanyClassify(array.getJSONObject(i));
                    classifyNames.add(array.getJSONObject(i).getString("title"));
                    classifies.add(classify);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Refreshes the dialog's list, which shares classifyNames with the adapter.
            categoryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Object data) {
            loadedCount++;
            if (loadedCount == 2) {
                loadingDialog.dismiss();
            }
            ToastUtil.showToast(data.toString());
        }
    };
    final AppSettings.RequestCallback scaleCallback = new AppSettings.RequestCallback() {
        @Override
        public void onSuccess(Object data) {
            loadedCount++;
            if (loadedCount == 2) {
                loadingDialog.dismiss();
            }
            // Only the titles are kept. Their order later sets sizeId in onItemChosen, so any ids
            // sent by the server are not used.
            JSONArray array = (JSONArray) data;
            try {
                for (int i = 0; i < array.length(); i++) {
                    scaleNames.add(array.getJSONObject(i).getString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Object data) {
            loadedCount++;
            if (loadedCount == 2) {
                loadingDialog.dismiss();
            }
            ToastUtil.showToast(data.toString());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprise_identification;
    }

    @Override
    public void onClick(View v) {
        // Request codes are used here and in onActivityResult: 224 for the intro screen, 156 for
        // the gallery picker and 107 for the camera.
        switch (v.getId()) {
            case R.id.enterprise_logo_rl:
                showImageChooser(v);
                break;
            case R.id.enterprise_intro:
                Intent toIntro = new Intent(this, ActivityEnterpriseIntroIdentification.class);
                // Passes the current intro text to the intro screen, which returns the edited text
                // under "E_INTRO".
                toIntro.putExtra("intro", introView.getText().toString());
                startActivityForResult(toIntro, 224);
                break;
            case R.id.enterprise_category_lay:
                categoryDialog.show();
                break;
            case R.id.enterprise_peoplenum:
                // If the size list failed to load or came back empty, the picker is not shown.
                if (scaleNames.size() == 0) {
                    ToastUtil.showToast("暂时没有规模分类");
                } else {
                    scaleWindow.setItems(scaleNames);
                    scaleWindow.show(peopleNumView);
                }
                break;
            case R.id.enterprise_pca_address:
                // A new picker is built on every click from the region collections as they are at
                // that moment. If the user opens it early, cities or districts that are still
                // loading will be missing.
                areaWindow = new AreaPickerPopup<>(this, provinces, cityMap, districtMap, 0, -1, -2, addressView.getText().toString());
                areaWindow.setListener(this);
                areaWindow.show(addressView);
                break;
            case R.id.enterprise_submit:
                // validateInput fills the member fields that are passed in here. The call to
                // createEnterprise must stay after it.
                if (validateInput()) {
                    createEnterprise(name, classifyId, intro, logoId, licenseNumber, legalRepresentative, sizeId, business, provinceId, cityId, areaId, street, tel, email);
                }
                break;
        }
    }

    /**
     * Builds the category dialog once. A tap on a row only marks it and keeps classifyId and
     * classifyName; the confirm button then writes the name into categoryView.
     */
    public void initCategoryDialog() {
        categoryDialog = new Dialog(this, R.style.dialog_style);
        categoryDialog.setContentView(R.layout.dialog_voice_cate);
        categoryDialog.setCanceledOnTouchOutside(true);
        RelativeLayout rl = (RelativeLayout) categoryDialog.findViewById(R.id.rl_choice);
        categoryList = (ListView) categoryDialog.findViewById(R.id.voice_cate_list);
        Button sureButton = (Button) categoryDialog.findViewById(R.id.sure);
        sureButton.setText("确定");
        TextView txt_title = (TextView) categoryDialog.findViewById(R.id.title);
        // The rl_choice row of the shared dialog layout is hidden, and its click handler does
        // nothing.
        rl.setVisibility(View.GONE);
        txt_title.setText("请选择企业类型");
        categoryAdapter = new ClassifyAdapter(this, classifyNames);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelected(position);
                categoryAdapter.notifyDataSetChanged();
                // Reads the model at the same index as the tapped name, which relies on the two
                // lists being filled in step.
                classifyId = "" + classifies.get(position).getCompany_classify_id();
                classifyName = classifyNames.get(position);

            }
        });
        categoryList.setAdapter(categoryAdapter);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        categoryDialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("companyClassify", "" + classifyId);
                // Before any row is tapped, classifyId is null, so the button sets categoryView to
                // classifyName, which is also null.
                if (!"".equals(classifyId)) {
                    categoryView.setText(classifyName);
                    categoryDialog.dismiss();
                }
            }
        });
        categoryDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemChosen(int position, Object data) {
        // The title is used only for display. sizeId is then set to the 1-based position, so
        // picking the first size (index 0) sends "1" and the third sends "3".
        sizeId = scaleNames.get(position) ;
        peopleNumView.setText(sizeId);
        sizeId = position + 1 +"";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 107:
                    // The camera writes to captureFile, which openCamera set as EXTRA_OUTPUT. The
                    // file is checked before uploading because the returned Intent holds no image
                    // path.
                    if (null != captureFile && captureFile.exists()) {
                        String path = captureFile.getAbsolutePath();
                        uploadLogo(path);
                    }
                    break;
                case 156:
                    // The selector returns the chosen paths under "select_result". Only the first
                    // one is uploaded.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null && paths.size() > 0) {
                        String imgPath = paths.get(0);
                        // The picked path is registered with the temp-file helper before it is
                        // uploaded.
                        tempHelper.addPath(imgPath);
                        uploadLogo(imgPath);
                    }
                    break;
                case 224://取企业简介
                    // Stored in intro, which validateInput requires to be non-empty.
                    intro = data.getStringExtra("E_INTRO");
                    introView.setText(intro);
                    break;
                default:
                    break;
            }
        }
    }

    private void openCamera() {
        // With no external storage, only a toast is shown and the camera is not started.
        if (!UnitSociax.isExitsSdcard())
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
                    Toast.LENGTH_SHORT).show();
        else {
            // First points captureFile at the cache folder so it can be created, then at a new
            // image file inside it named by the current millisecond time, for example
            // "1700000000000.jpg".
            captureFile = new File(Environment.getExternalStorageDirectory(),
                    "quareto_cache");
            if (!captureFile.exists()) {
                captureFile.mkdirs();
            }
            captureFile = new File(captureFile, System.currentTimeMillis()
                    + ".jpg");
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(captureFile));
            startActivityForResult(intentFromCapture,
                    107);
        }
    }

    private void openGallery() {
        // 启动图片选择器
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // Asks the selector not to show its own camera tile and starts it with nothing
        // pre-selected.
        intent.putExtra("show_camera", false);
        intent.putExtra("select_count_mode", 0);
        intent.putStringArrayListExtra("default_list", new ArrayList<String>());
        startActivityForResult(intent, 156);
    }

    private void showImageChooser(View view) {
        final ListDialog.Builder builder = new ListDialog.Builder(view.getContext());
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The rows are in the order of datas below: 0 opens the gallery, 1 opens the
                // camera, and 2 ("取消") closes the list. The first two rows do not call dismiss
                // here.
                if (i == 0) {
                    openGallery();
                } else if (i == 1) {
                    openCamera();
                } else {
                    builder.dismiss();
                }
            }
        });
        List<String> datas = new ArrayList<>();
        datas.add("本地图片");
        datas.add("相机拍照");
        datas.add("取消");
        builder.show(datas);
    }

    private void uploadLogo(final String path) {
        // This dialog is closed on every path: after showUploadResult, in onCompleted and in
        // onError.
        final SmallDialog dialog = new SmallDialog(this, "正在上传");
        dialog.show();
        // The network work runs on an IO thread because of subscribeOn, and the result is handled
        // on the main thread because of observeOn. If the filter rejects the path, onNext never
        // runs and only onCompleted closes the dialog.
        Observable.just(path)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return uploadImage(path) != null;
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String path) {
                        return Observable.just((String) uploadImage(path));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        showUploadResult(s);
                    }

                    @Override
                    public void onCompleted() {
                        AppLogger.debug("setImgFileMessage onCompleted");
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        AppLogger.debug("setImgFileMessage" + e.toString());
                    }

                    public void showUploadResult(String res) {
                        dialog.dismiss();
                        AppLogger.debug("setImgFileMessage" + res);
                        JSONObject response = null;
                        // If the body is not JSON, or "status" is missing, status stays 0 and
                        // nothing else changes.
                        int status = 0;
                        try {
                            response = new JSONObject(res);
                            status = (Integer) response.get("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On status 1 the preview shows the local file, not a server URL. logoId
                        // comes from the attach id of the first entry in the response's "data"
                        // array; the last value written is the one read through the Gson bean.
                        if (status == 1) {
                            Quareto quareto = (Quareto) getApplicationContext();
                            AppLogger.debug("setImgFileMessage" + path);
                            quareto.displayImage(path, logoPreview);
                            try {
                                JSONArray uploaded = response.getJSONArray("data");
                                logoId = uploaded.getJSONObject(0).getInt("attach_id") + "";
                                System.out.println("companyLogo =" + logoId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new Gson();
                            EventPhotosBean bean = gson.fromJson(res, EventPhotosBean.class);
                            logoId = bean.getData().get(0).getAttachId() + "";
                        }
                    }
                });
    }

    /**
     * Runs on the calling thread. In this class it is called only inside uploadLogo's pipeline, so
     * it runs on an IO scheduler. It returns the raw response body, or null when the path is empty
     * or an IOException occurs.
     */
    public Object uploadImage(String imageFile) {
        String result = null;
        // Builds the "Company/uploadImage" endpoint URL and passes the builder to
        // UriParams.appendTo before posting.
        Uri.Builder b = Api.createUrlBuilder("Company", "uploadImage");
        UriParams.appendTo(b);
        File file;
        FormFile formfile = null;
        try {
            if (imageFile != null && imageFile.length() > 0) {
                file = new File(imageFile);
                // file keeps the original name. Only the upload content comes from the path
                // returned by ImageCompressor.compress. The file is sent in the form field "pic".
                imageFile = ImageCompressor.compress(imageFile, false);
                formfile = new FormFile(imageFile, file.getName(), "pic", "application/octet-stream");
                result = FormPost.post(b.toString(), null, formfile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // The checks run in a fixed order, and only the first failure is shown. Text fields are
        // read from the edit boxes each time; the other values must already have been set by the
        // pickers, the upload or the prefill.
        boolean isPass = false;
        name = nameEdit.getText().toString().trim();
        licenseNumber = licenseEdit.getText().toString().trim();
        legalRepresentative = bossEdit.getText().toString().trim();
        business = businessEdit.getText().toString().trim();
        street = addressEdit.getText().toString().trim();
        tel = telEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写企业名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(classifyId)) {
            Toast.makeText(this, "请选择企业类型", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(logoId)) {
            Toast.makeText(this, "请上传企业标志", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(intro)) {
            Toast.makeText(this, "请填写企业简介", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(licenseNumber)) {
            Toast.makeText(this, "请填写营业执照编号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(legalRepresentative)) {
            Toast.makeText(this, "请填写法人代表", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sizeId)) {
            Toast.makeText(this, "请填写企业规模", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(business)) {
            Toast.makeText(this, "请填写主营业务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(provinceId)) {
            Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cityId)) {
            Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(areaId)) {
            Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(street)) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
        } else if (!SociaxUIUtils.isPhone(tel)) {
            Toast.makeText(this, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
        } else if (!SociaxUIUtils.checkEmail(email)) {
            Toast.makeText(this, "请填写正确的公司邮箱", Toast.LENGTH_SHORT).show();
        } else {
            isPass = true;
        }
        return isPass;
    }

    /**
     * 获取企业信息
     */
    public void loadEnterpriseInfo() {
        // If data is null, the form stays empty. Otherwise every member field the submit needs is
        // set along with its view, so an existing record can be sent again without opening any
        // picker.
        Quareto.getInstance().getCompanyApi().getVerifyInfo(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform's default charset.
                String json = new String(responseBody);
                AppLogger.info("getVerifyd" + json);
                EnterpriseIdentificationBean bean = new Gson().fromJson(json, EnterpriseIdentificationBean.class);
                if (bean.getData() != null) {
                    name = bean.getData().getCy_name();
                    nameEdit.setText(name);
                    classifyId = bean.getData().getCy_classify().getCompany_classify_id() + "";
                    categoryView.setText(bean.getData().getCy_classify().getTitle());

                    intro = bean.getData().getCy_introduce();
                    introView.setText(intro);
                    // The logo id and the image URL both come from the saved attachment. The
                    // preview loads the URL through Glide, while a new upload shows the local file
                    // instead.
                    logoId = "" + bean.getData().getCy_logo_attach().getAttach_id();
                    Glide.with(ActivityEnterpriseIdentification.this).load(bean.getData().getCy_logo_attach().getUrl()).into(logoPreview);

                    licenseNumber = bean.getData().getCy_license_number();
                    licenseEdit.setText(licenseNumber);
                    legalRepresentative = bean.getData().getCy_legal_deputy();
                    bossEdit.setText(legalRepresentative);
                    // Here sizeId takes the server's size id. Choosing a size in the picker
                    // replaces it with a 1-based position.
                    sizeId = bean.getData().getCy_size().getCompany_size_id();
                    peopleNumView.setText(bean.getData().getCy_size().getTitle());
                    business = bean.getData().getCy_business();
                    businessEdit.setText(business);
                    provinceId = bean.getData().getCy_province() + "";
                    cityId = bean.getData().getCy_city() + "";
                    areaId = bean.getData().getCy_area() + "";
                    // The picker label is the full location with the street removed. For example,
                    // location "AB Road 5" with street "Road 5" gives "AB ".
                    addressView.setText(bean.getData().getCy_location().replace(bean.getData().getCy_street(), ""));
                    addressEdit.setText(bean.getData().getCy_street());
                    tel = bean.getData().getCy_contact_tel();
                    telEdit.setText(tel);
                    email = bean.getData().getCy_contact_email();
                    emailEdit.setText(email);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.showToast("获取企业认证信息失败");
            }
        });
    }

    /**
     * The parameters have the same names as the member fields, which hide them in this method. It
     * is called only with the values validateInput has just filled.
     */
    public void createEnterprise(String name, String classifyId, String intro, String logoId, String licenseNumber, String legalRepresentative, String sizeId, String business, String provinceId, String cityId, String areaId, String street, String tel, String email) {
        Quareto.getInstance().getCompanyApi().createCompany(name, classifyId, intro, logoId, licenseNumber, legalRepresentative, sizeId, business, provinceId, cityId, areaId, street, tel, email, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // The server's "msg" is shown either way. The screen closes only when "status"
                    // is 1, so the user can correct the form and submit again.
                    JSONObject response = new JSONObject(data.toString());
                    ToastUtil.showContextToast(ActivityEnterpriseIdentification.this, response.getString("msg"));
                    if (response.getInt("status") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("创建企业成功" + data.toString());
            }

            @Override
            public void onError(Object data) {
                System.out.println("创建企业失败" + data);
                ToastUtil.showContextToast(ActivityEnterpriseIdentification.this, "创建企业失败");
            }
        });
    }

    /*===============获取地址数据的方法====================*/
    private ArrayList<ModelAreaInfo> allAreas = new ArrayList<>();
    /**
     * provinces holds the top-level regions in the order they arrived. cityMap maps a province id
     * to its city list. districtMap holds district lists from AreaHandler. The address picker
     * reads provinces, cityMap and districtMap.
     */
    private ArrayList<ModelAreaInfo> provinces = new ArrayList<>();
    Map<String, ModelAreaInfo> areaById = new HashMap<String, ModelAreaInfo>();
    Map<String, ArrayList<ModelAreaInfo>> cityMap = new HashMap<String, ArrayList<ModelAreaInfo>>();
    Map<String, ArrayList<ModelAreaInfo>> districtMap = new HashMap<String, ArrayList<ModelAreaInfo>>();

    /**
     * @param pid
     * @param type
     * @fn loadRegions
     * @brief 在后台线程加载地区，结果交给 areaHandler
     */
    private void loadRegions(final String pid, final String type) {
        // One new thread is started for each call. With a province list of N entries this means N
        // city requests, plus one district request for each city list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The what code tells AreaHandler which level the list belongs to: 304 for
                // provinces, 305 for cities and 306 for districts. An unknown type leaves what at
                // 0, which the handler ignores.
                Message msg = new Message();
                if (type.equals("PROVINCE")) {
                    msg.what = 304;
                } else if (type.equals("CITY")) {
                    msg.what = 305;
                } else if (type.equals("AREA")) {
                    msg.what = 306;
                }
                try {
                    // If the call throws, obj stays null and the message is still sent. The
                    // handler skips it, so that branch of the tree stays empty.
                    msg.obj = ((Quareto) getApplicationContext()).getAreaApi().getAreaList(pid);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                areaHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onAddressChosen(int provinceIndex, int cityIndex, int areaIndex, Object provinceInfo, Object cityInfo, Object areaInfo) {
        System.out.println("p= " + provinceInfo.toString() + ",c=" + cityInfo.toString() + "a =" + areaInfo.toString());
        AppLogger.info("onWindowItemClickp= " + provinceInfo.toString() + ",c=" + cityInfo.toString() + "a =" + areaInfo.toString());
        // The province is taken from provinces by index, while city and area come from the objects
        // the picker passes. The displayed text joins the three names with no separator.
        provinceId = provinces.get(provinceIndex).getArea_id();
        cityId = ((ModelAreaInfo) cityInfo).getArea_id();
        areaId = ((ModelAreaInfo) areaInfo).getArea_id();
        addressView.setText(provinces.get(provinceIndex).getName() + ((ModelAreaInfo) cityInfo).getName() + ((ModelAreaInfo) areaInfo).getName());
    }

    /**
     * 加载地区的Handler
     */
    @SuppressLint("HandlerLeak")
    public class AreaHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the UI thread, so it can change the region collections that onClick reads
            // without locking.
            switch (msg.what) {
                case 304://加载省列表
                    if (msg.obj != null) {
                        Map<String, ArrayList<ModelAreaInfo>> pro = (Map<String, ArrayList<ModelAreaInfo>>) msg.obj;
                        // The response is a map of lists, and all its lists are merged into
                        // allAreas. Each entry then becomes a province and starts its own city
                        // request.
                        for (Map.Entry<String, ArrayList<ModelAreaInfo>> entry : pro.entrySet()) {
                            allAreas.addAll(entry.getValue());
                        }
                        for (int i = 0; i < allAreas.size(); i++) {
                            areaById.put(allAreas.get(i).getArea_id() + "", allAreas.get(i));
                            provinces.add(allAreas.get(i));
                            loadRegions(allAreas.get(i).getArea_id() + "", "CITY");
                        }
                    }
                    break;
                case 305://加载市
                    if (msg.obj != null) {
                        Map<String, ArrayList<ModelAreaInfo>> cities = (Map<String, ArrayList<ModelAreaInfo>>) msg.obj;
                        ArrayList<ModelAreaInfo> allCities = new ArrayList<ModelAreaInfo>();
                        // Every list in the response is merged into allCities, and one district
                        // request is sent per list, using the id of that list's first element.
                        for (Map.Entry<String, ArrayList<ModelAreaInfo>> entry : cities.entrySet()) {
                            allCities.addAll(entry.getValue());
                            loadRegions(entry.getValue().get(0).getArea_id() + "", "AREA");
                        }
                        if (allCities.size() > 0) {
                            // The city list is stored under the pid of its first city, which is
                            // the parent province's id, the key the address picker looks up.
                            cityMap.put(allCities.get(0).getPid() + "", allCities);
                        }
                    }
                    break;
                case 306://加载地区
                    if (msg.obj != null) {
                        Map<String, ArrayList<ModelAreaInfo>> districts = (Map<String, ArrayList<ModelAreaInfo>>) msg.obj;
                        ArrayList<ModelAreaInfo> allDistrict = new ArrayList<ModelAreaInfo>();
                        // All lists in the district response are merged into one list before it is
                        // stored in districtMap.
                        for (Map.Entry<String, ArrayList<ModelAreaInfo>> entry : districts.entrySet()) {
                            allDistrict.addAll(entry.getValue());
                        }
                        if (allDistrict.size() > 0) {
                            districtMap.put(allDistrict.get(0).getArea_id() + "", allDistrict);
                        }
                    }
                    break;

            }
        }
    }

}
