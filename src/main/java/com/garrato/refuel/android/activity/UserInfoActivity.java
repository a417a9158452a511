/*
 * Shows and edits the signed-in user's profile: nickname, sex, birthday and avatar. rebindView
 * copies stored values from SharedPreferencesUtil into the views. Edits are posted to
 * KakaApi.UPDATE_MEMBERINFO through Volley requests tagged TAG, which onDestroy cancels. An avatar
 * change runs the camera or gallery, then the system crop activity; onActivityResult then
 * compresses the cropped image and UpdatePicTask uploads it off the main thread. Fields such as
 * photoDir, ImageName, uritempFile, bitmapByte and imageBase64 carry state from one of these steps
 * to the next, so the steps must run in that order.
 */
package com.garrato.refuel.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.byl.datepicker.wheelview.NumericWheelAdapter;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.User;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DateUtil;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.WebUtils;
import com.garrato.refuel.android.view.CircleTransform;
import com.garrato.refuel.android.view.RoundImageView;
import com.garrato.refuel.android.view.SelectPicPopupWindow;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: initView registers this on every tappable row and on the date
 * panel title, and onClick dispatches on the view id.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private View userinfo, modify_name, modify_sex, modify_date;
    private ImageView iv_back;
    // 使用照相机拍照获取图片
    public static final int PHOTO_HRAPH = 1;
    // 使用相册中的图片
    public static final int PHOTO_ZOOM = 2;
    // 获取到的图片
    private Bitmap bitmap;
    // 调用照相机返回图片文件
    private File file;
    public static final String TAG = UserInfoActivity.class.getSimpleName();
    private String ImageName;

    private LayoutInflater inflater = null;
    /**
     * Starting date for the birthday wheels; mMonth is zero-based, so these defaults select
     * 1996-01-01 before any scroll.
     */
    private int mYear = 1996;
    private int mMonth = 0;
    private int mDay = 1;
    private LinearLayout ll;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Birthday as year-month-day with two-digit month and day, rebuilt from the wheel positions by
     * getDataPick and the scroll listener and sent by updateUserBirthDay.
     */
    String birthday;
    private RoundImageView user_face;
    private TextView userName, name;
    private String modifyName;
    private SelectPicPopupWindow selectPic;
    private TextView sex, user_birthday;
    private File updatePicfile;
    /**
     * JPEG bytes of the cropped avatar, set in onActivityResult and posted by UpdatePicTask;
     * imageBase64 holds the same bytes Base64-encoded without padding, for local storage.
     */
    private byte[] bitmapByte;
    private ToastComon toastCommom;
    private String photoDir, imageBase64;
    UserInfoActivity activity;
    public final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Equals the result code of a cancelled activity, so onActivityResult drops cancelled camera,
     * gallery and crop results.
     */
    public static final int NONE = 0;
    public static final int RETURN_HEAD_PIC = 4;
    public static final int PHOTO_RESOULT = 3;
    /**
     * Evaluated once, when the activity object is built; storage mounted or removed later is not
     * seen by the avatar menu.
     */
    boolean sdCardExist = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);
    /** 用来保存修改头像后的uri **/
    private Uri uritempFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_userinfo);
        initView();
    }

    private void initView() {
        toastCommom = ToastComon.createToastConfig();
        modify_name = findViewById(R.id.modify_name);
        modify_name.setOnClickListener(this);
        modify_sex = findViewById(R.id.modify_sex);
        modify_sex.setOnClickListener(this);
        modify_date = findViewById(R.id.modify_date);
        modify_date.setOnClickListener(this);
        userinfo = findViewById(R.id.userinfo);
        userinfo.setOnClickListener(this);
        user_face = (RoundImageView) findViewById(R.id.user_face);
        user_face.setOnClickListener(this);
        selectPic = new SelectPicPopupWindow(UserInfoActivity.this, itemsOnClick);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        name = (TextView) findViewById(R.id.tv_nick);
        sex = (TextView) findViewById(R.id.user_sex);
        user_birthday = (TextView) findViewById(R.id.user_date);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll = (LinearLayout) findViewById(R.id.ll);
        // The wheel date picker is built once here and kept in ll; showUI and dismissUI only show,
        // animate and hide that container.
        ll.addView(getDataPick());
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_from_buttom_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_from_buttom_out);
        // Hiding ll waits until the slide-out animation ends, so the panel stays visible while it
        // animates away.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll.setVisibility(View.GONE);
            }
        });
        // Fills the views from stored preferences, so it must run after every view field above is
        // assigned.
        rebindView();
    }

    /**
     * Builds the avatar folder path under external storage, creates any missing folders, and
     * stores the path in photoDir, which onActivityResult later joins with ImageName to find the
     * camera shot.
     */
    public String createDir() { // 照相之前在存储卡中创建目录
        photoDir = Environment.getExternalStorageDirectory().toString()
                + "/kakashi/head/";
        File path = new File(photoDir);
        if (!path.exists()) { // 判断目录是否存在
            path.mkdirs(); // 创建目录
        }
        return photoDir;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("info", "11111111111");
        Log.i("info", "requestCode==" + requestCode);
        Log.i("info", "resultCode==" + resultCode);
        Log.i("info", "data==" + data);
        if (resultCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTO_HRAPH) {
            // 设置文件保存路径
            File pictureFile = new File(photoDir+ImageName);
            // Camera result: the photo was written to photoDir plus ImageName, both set by the
            // camera menu item before launch, so that file is handed to the crop step.
            startPhotoZoom(Uri.fromFile(pictureFile));
            // 相册
        } else if (requestCode == PHOTO_ZOOM) {
            Uri uri = null;
            // A gallery result carries the chosen image URI in the intent; a null intent skips
            // cropping.
            if (data != null) {
                uri = data.getData();
                startPhotoZoom(uri);
            }
        } else if (requestCode == PHOTO_RESOULT) {//执行裁剪完成后操作
            Log.i("info", "filfilefile.getName()");
            try {
                // Reads the file the crop activity wrote at uritempFile; a null decode means no
                // usable image, and the method stops without uploading.
                InputStream in = getContentResolver().openInputStream(uritempFile);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 50 keeps the upload small; the same compressed bytes feed both
                // bitmapByte for the upload and imageBase64 for local storage.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                        stream);
                bitmapByte = stream.toByteArray();
                // base64
                 imageBase64 = new String(Base64.encode(
                        stream.toByteArray(), Base64.NO_PADDING));
                 // Only this file's name is used, as the upload file name in UpdatePicTask.
                 updatePicfile = new File(uritempFile.getPath());
                Log.i("info", "bitmapByte==" + bitmapByte.length);
                // The upload runs in an AsyncTask because network IO is not allowed on the main
                // thread; the task reads bitmapByte, updatePicfile and bitmap, so they must be set
                // before execute.
                UpdatePicTask upPicTask = new UpdatePicTask();
                upPicTask.execute();
            } catch (FileNotFoundException e) {
                Log.i("info", "111111111111111");
                e.printStackTrace();
            }catch (IOException e) {
                Log.i("info", "22222222222");
                e.printStackTrace();
            }
        }
    }

    /**
     * 输入流转换成文件
     *
     * @param ins
     * @param file
     */
    public void inputStreamToTile(InputStream ins, File file) {

        try {
            // Copies in 8192-byte chunks until read returns -1; both streams are closed only when
            // no IOException occurs.
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        // Asks the system crop activity for a square crop (aspect 1:1) scaled to 100 by 100
        // pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        // The crop always goes to the same file under external storage, so each crop overwrites
        // the previous one.
        uritempFile=Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/" + "smallHeadPic.jpg");

        // 裁剪结果输出到 uritempFile
        intent.putExtra("output",uritempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        // The cropped result comes back to onActivityResult as PHOTO_RESOULT.
        startActivityForResult(intent, PHOTO_RESOULT);
        Log.i("info", "intent==" + intent.getData());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back goes through returnHeadpic rather than a plain finish, so MineActivity is
                // started again.
                returnHeadpic();
                break;
            case R.id.user_face:
                selectPic.showAtLocation(user_face, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.modify_name:
                showModifyName();
                break;
            case R.id.modify_sex:
                showDialog();
                break;
            case R.id.modify_date:
                showUI();
                break;
            // The title view belongs to the inflated date picker; tapping it submits the birthday
            // and slides the panel away.
            case R.id.title:
                dismissUI();
                break;
        }
    }

    /**
     * Opens MineActivity with RETURN_HEAD_PIC passed as the intent flags value, then closes this
     * screen.
     */
    private void returnHeadpic() {
        Intent intent = new Intent(this, MineActivity.class);
        intent.setFlags(RETURN_HEAD_PIC);
        startActivity(intent);
        finish();
    }

    // 选择头像
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_cam:
                    if (sdCardExist) {
                        // The name is DateUtil.getHourMin plus ".jpg" and is kept in ImageName, so
                        // onActivityResult can rebuild the same path.
                        ImageName = DateUtil.getHourMin() + ".jpg";
                        String dir = createDir();
                        File file = new File(dir, ImageName);
                        // 拍照获取图片
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the full photo to that file instead
                        // of returning a thumbnail in the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(intent, PHOTO_HRAPH);
                    }else{
                        toastCommom.ToastShow(UserInfoActivity.this, Toast.LENGTH_SHORT, "SD卡不存在或者已损坏");
                    }
                    selectPic.dismiss();
                    break;
                case R.id.choose_album:
                    if(sdCardExist){
                    createDir();//创建存储头像的文件夹
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    // The picked image comes back as PHOTO_ZOOM.
                    startActivityForResult(intent, PHOTO_ZOOM);
                    }else{
                        toastCommom.ToastShow(UserInfoActivity.this, Toast.LENGTH_SHORT, "SD卡不存在或者已损坏");
                    }
                    selectPic.dismiss();
                    break;
            }

        }
    };
    /**
     * Shows the sex chooser under the shared "dialog" tag, first removing any fragment still under
     * that tag so only one dialog is shown.
     */
    void showDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment = new MyDialogFragment();
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        newFragment.setCancelable(true);
        newFragment.show(ft, "dialog");
    }

    void showModifyName() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Unlike showDialog, this adds to the back stack only when an earlier fragment with the
        // tag exists but is not added.
        if (prev != null && !prev.isAdded()) {
            ft.addToBackStack(null);
        }
        DialogFragment newFragment = new MyNickDialogFragment();
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        newFragment.setCancelable(true);
        newFragment.show(ft, "dialog");
    }


    /**
     * Sex chooser dialog; it casts its host to UserInfoActivity, so it works only when shown from
     * this activity.
     */
    public static class MyDialogFragment extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final UserInfoActivity activity = (UserInfoActivity) getActivity();
            View v = inflater.inflate(R.layout.dialog_choose_sex, container,
                    false);
            TextView tv_male = (TextView) v.findViewById(R.id.sex_male);
            TextView tv_female = (TextView) v.findViewById(R.id.sex_female);
            String data = (String) SharedPreferencesUtil.getData("sex", "");
            tv_male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1男2女
                    if (CheckNetWork.isNetwork(activity)) {
                        // Sends "1" here and "2" from the other row, the same codes rebindView
                        // maps back to text.
                        activity.updateUserSexInfo("1");
                    } else {
                        activity.toastCommom.ToastShow(activity, Toast.LENGTH_LONG, "未连接网络");
                    }
                    // The dialog closes whether or not the request was sent.
                    dismiss();
                }
            });
            tv_female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckNetWork.isNetwork(activity)) {
                        activity.updateUserSexInfo("2");
                    } else {
                        activity.toastCommom.ToastShow(activity, Toast.LENGTH_LONG, "未连接网络");
                    }
                    dismiss();
                }
            });
            return v;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // A transparent window background lets the inflated layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }
    }

    /**
     * Nickname dialog; it is bound to the same host activity as MyDialogFragment.
     */
    public static class MyNickDialogFragment extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final UserInfoActivity activity = (UserInfoActivity) getActivity();
            View v = inflater.inflate(R.layout.dialog_modify_name, container,
                    false);
            final EditText et_name = (EditText) v.findViewById(R.id.et_name);
            Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // Text of only spaces trims to empty and is rejected; otherwise it is kept in
                    // the activity's modifyName field, which the nickname response handler later
                    // stores.
                    activity.modifyName = et_name.getText().toString().trim();
                    if (TextUtils.isEmpty(activity.modifyName)) {
                        activity.toastCommom.ToastShow(activity, Toast.LENGTH_SHORT, "昵称不能为空");
                    } else {
                        if(CheckNetWork.isNetwork(activity)){
                            activity.updateUserNick(activity.modifyName);
                        }else{
                            activity.toastCommom.ToastShow(activity, Toast.LENGTH_LONG, "未连接网络");
                        }
                    }

                }
            });
            return v;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }
    }

    /**
     * Posts the sex code with the stored token to UPDATE_MEMBERINFO; a parsed response shows its
     * "message" field as a toast.
     */
    public void updateUserSexInfo(final String sex) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("sex", sex);
        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
        VseaStringRequest request = new VseaStringRequest(KakaApi.UPDATE_MEMBERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    toastCommom.ToastShow(UserInfoActivity.this,Toast.LENGTH_SHORT,jsonObject.getString("message"));
                } catch (JSONException e) {
                    // This branch stores the sex code and refreshes the views only when the body
                    // is not JSON or has no string "message".
                    SharedPreferencesUtil.saveData("user_sex", sex);
                    rebindView();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The tag lets onDestroy cancel this request.
        request.setTag(TAG);
        request.setPostParams(hashMap);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    public void updateUserNick(final String nick) {
        // The loading dialog is closed in both the success and the error listener.
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("nickname", nick);
        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
        VseaStringRequest request = new VseaStringRequest(KakaApi.UPDATE_MEMBERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("info", "response=" + response);
                dissMissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    toastCommom.ToastShow(UserInfoActivity.this,Toast.LENGTH_SHORT,jsonObject.getString("message"));
                } catch (JSONException e) {
                    SharedPreferencesUtil.saveData("nickname", modifyName);
                    rebindView();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });
        request.setTag(TAG);
        request.setPostParams(hashMap);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    /**
     * Sends the birthday field as it stands when called, which is the last value set by
     * getDataPick or the scroll listener.
     */
    public void updateUserBirthDay() {
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("birthday", birthday);
        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
        VseaStringRequest request = new VseaStringRequest(KakaApi.UPDATE_MEMBERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    toastCommom.ToastShow(UserInfoActivity.this,Toast.LENGTH_SHORT,jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    SharedPreferencesUtil.saveData("user_birthday", birthday);
                }
                // Runs for every delivered response, so the views refresh whether or not the
                // message parsed.
                rebindView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });
        request.setTag(TAG);
        request.setPostParams(hashMap);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG drops pending profile requests, so their listeners do not touch the
        // views of a destroyed activity.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    /**
     * Copies the stored nickname, sex, birthday and avatar into the views; called at start and
     * after each edit.
     */
    public void rebindView() {
        name.setText((String) SharedPreferencesUtil.getData("nickname", ""));
        // Sex codes "1" and "2" map to the string resources; any other stored value shows fixed
        // text.
        if (((String) SharedPreferencesUtil.getData("user_sex", "")).equals("1")) {
            sex.setText(getString(R.string.male));
        } else if (((String) SharedPreferencesUtil.getData("user_sex", "")).equals("2")) {
            sex.setText(getString(R.string.female));
        } else {
            sex.setText("未知");
        }
        user_birthday.setText((String) SharedPreferencesUtil.getData("user_birthday", ""));
        String headImgName = (String) SharedPreferencesUtil.getData("user_face", "");
        // The stored avatar is either a server file name or Base64 image bytes saved after an
        // upload. Only the text after the first dot is compared, so "a.jpg" loads from IMAGE_HOST
        // through Picasso, while "a.b.jpg" or Base64 text goes to the decode branch.
        if (StringUtils.substringAfter(headImgName, ".").equals("jpg")) {
            Picasso.with(this).load(KakaApi.IMAGE_HOST + (String) SharedPreferencesUtil.getData("user_face", "")).placeholder(R.drawable.my_default_image)
                    .transform(new CircleTransform()).into(user_face);
        } else {
            String imageBase64 = (String) SharedPreferencesUtil.getData("user_face", "");
            // Decoding with NO_PADDING matches how onActivityResult encoded the bytes that
            // UpdatePicTask saved.
            byte[] base64Bytes = Base64.decode(imageBase64.getBytes(), Base64.NO_PADDING);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            user_face.setImageDrawable(Drawable.createFromStream(bais, "product_image"));
        }
    }

    /**
     * Fetches the profile for the stored token, lets User.parseInfo handle the response, then
     * refreshes the views from the stored values.
     */
    public void getUserInfo() {
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
        VseaStringRequest request = new VseaStringRequest(KakaApi.FIND_MEMBERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();
                DialogHelper.parseResponse(toastCommom, response);
                User.parseInfo(response);
                rebindView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });
        request.setTag(TAG);
        request.setPostParams(hashMap);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    /**
     * Uploads the cropped avatar bytes, then handles the reply on the main thread in
     * onPostExecute.
     */
    class UpdatePicTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String picName = null;
            String token = (String) SharedPreferencesUtil
                    .getData("token", "");
            try {
                // The token goes in the query string and the bytes go as the body under the crop
                // file's name; 30 * 1000 is passed as both timeout arguments.
                picName = WebUtils.doPost(
                        KakaApi.UPDATE_IMAGE_HEAD + "?token=" + token
                        , "UTF-8",
                        30 * 1000,
                        30 * 1000,
                        updatePicfile.getName(),
                        bitmapByte);
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the result falls back to ImageName instead of a server reply.
                picName = ImageName;
            }
            return picName;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("info", "result=" + result);
            // Null means no reply at all; any other reply is parsed as JSON, and only a "status"
            // of "200" counts as success.
            if (result == null) {
                toastCommom.ToastShow(UserInfoActivity.this, Toast.LENGTH_SHORT, "修改图片失败");
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                String info = jsonObject.getString("status");
                if (info.equals("200")) {
                    toastCommom.ToastShow(UserInfoActivity.this, Toast.LENGTH_SHORT, "修改图片成功");
                    // On success the bitmap shown and the value stored are the cropped image and
                    // its Base64 text, not a server file name, so rebindView later takes the
                    // decode branch.
                    user_face.setImageBitmap(bitmap);
                    SharedPreferencesUtil.saveData("user_face",
                            imageBase64);
                } else {
                    toastCommom.ToastShow(UserInfoActivity.this, Toast.LENGTH_SHORT, "修改图片失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toastCommom.ToastShow(UserInfoActivity.this, Toast.LENGTH_SHORT, "修改图片失败");
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Builds the date picker: years from 1910 to the current year, months 1 to 12, and days sized
     * to the selected month, all three wheels wrapping around.
     */
    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        int curYear = mYear;
        int curMonth = mMonth + 1;
        int curDate = mDay;

        View view = inflater.inflate(R.layout.wheel_date_picker, null);
        view.findViewById(R.id.title).setOnClickListener(this);
        year = (WheelView) view.findViewById(R.id.year);

        // 公元1910年到此刻的年份，设置适配器
        year.setAdapter(new NumericWheelAdapter(1910, norYear));
        year.setLabel("年");
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) view.findViewById(R.id.month);
        month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        month.setLabel("月");
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) view.findViewById(R.id.day);
        initDay(curYear, curMonth);
        day.setLabel("日");
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        // Wheel positions are zero-based offsets; with the defaults the year index is 1996 - 1910
        // = 86, the month index 0 and the day index 0.
        year.setCurrentItem(curYear - 1910);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        // Formats the selection with a two-digit month and day: the defaults give "1996-01-01",
        // and year index 100, month index 10 and day index 4 give "2010-11-05".
        birthday = (year.getCurrentItem() + 1910) + "-"
                + (month.getCurrentItem() + 1 < 10 ? "0" + (month.getCurrentItem() + 1) : month.getCurrentItem() + 1) + "-"
                + (day.getCurrentItem() + 1 < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
        return view;
    }

    /**
     * Shared by all three wheels: when any of them stops, the day wheel is rebuilt for the chosen
     * year and month and birthday is recomputed.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_year = year.getCurrentItem() + 1910;// 年
            int n_month = month.getCurrentItem() + 1;// 月

            // Example: stopping on 2001 with month index 1 rebuilds the day wheel as 01 to 28.
            initDay(n_year, n_month);
            birthday = (year.getCurrentItem() + 1910) + "-"
                    + (month.getCurrentItem() + 1 < 10 ? "0" + (month.getCurrentItem() + 1) : month.getCurrentItem() + 1) + "-"
                    + (day.getCurrentItem() + 1 < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
        }
    };

    /**
     * Replaces the day wheel's adapter so its range runs from 1 to the month length given by
     * getDay.
     */
    private void initDay(int year, int month) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1,
                getDay(year, month), "%02d");
        day.setAdapter(numericWheelAdapter);
    }

    /**
     * Months 1, 3, 5, 7, 8, 10 and 12 give 31; February gives 29 when the year divides by 4 and 28
     * otherwise; all other months give 30. So getDay(2000, 2) is 29 and getDay(1997, 2) is 28.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * Makes the panel visible before starting a freshly loaded slide-in animation.
     */
    public void showUI() {
        ll.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_from_buttom_in);
        ll.startAnimation(inAnimation);
    }

    /**
     * Submits the birthday before the slide-out starts; the outAnimation listener hides the panel
     * when the animation ends.
     */
    public void dismissUI() {
        updateUserBirthDay();
        ll.startAnimation(outAnimation);
    }


}
