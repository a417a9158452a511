/*
 * Builds and shows the app's pop-up dialogs: a fuel-grade picker, a warning box, and province and
 * letter pickers, plus helpers that read province.json from assets and toast the message field of
 * a JSON response. The grade picker saves the chosen grade label under "oilname" on each click and
 * writes "isFirst" as false when the finish button closes it. Its state lives in the static fields
 * oilSelected and buttons, shared by every call. The two list pickers hand the chosen string to a
 * ChangeCarListener and then dismiss themselves.
 */
package com.garrato.refuel.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.model.Province;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出框辅助类
 */
public class DialogHelper {
    /**
     * Static, so it keeps its value between dialogs; the finish button checks it and any grade
     * click sets it to 1.
     */
    private static int oilSelected = 0; // 0 未选 1 选中

    /**
     * Each call to showSelectGasTypeDialog puts its four buttons here in place of the last
     * dialog's, and toggleButton walks the whole list.
     */
    public static ArrayList<Button> buttons = new ArrayList<Button>();

    public static void showSelectGasTypeDialog(final Context context) {
        // 定义Dialog布局和参数
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the clicked button and re-enables the others, so the current choice
                // shows as the one disabled button; the grade label is then saved, overwriting any
                // earlier pick.
                oilSelected = 1;
                toggleButton(v.getId());
                switch (v.getId()) {
                    case R.id.se_pe_le_btn1:
                        SharedPreferencesUtil.saveData("oilname",
                                "92#(93#)");
                        break;

                    case R.id.se_pe_le_btn2:
                        SharedPreferencesUtil.saveData("oilname",
                                "95#(97#)");
                        break;
                    case R.id.se_pe_le_btn3:
                        SharedPreferencesUtil.saveData("oilname",
                                "98#");
                        break;
                    case R.id.se_pe_le_btn4:
                        SharedPreferencesUtil.saveData("oilname",
                                "0#");
                        break;

                    default:
                        break;
                }
            }
        };
        final Dialog mAlertDialog = new Dialog(context, R.style.Transparent_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.select_petro_level, null);
        mAlertDialog.setContentView(view);
        Button se_pe_le_btn1 = (Button) view.findViewById(R.id.se_pe_le_btn1);
        se_pe_le_btn1.setOnClickListener(mOnClickListener);
        Button se_pe_le_btn2 = (Button) view.findViewById(R.id.se_pe_le_btn2);
        se_pe_le_btn2.setOnClickListener(mOnClickListener);
        Button se_pe_le_btn3 = (Button) view.findViewById(R.id.se_pe_le_btn3);
        se_pe_le_btn3.setOnClickListener(mOnClickListener);
        Button se_pe_le_btn4 = (Button) view.findViewById(R.id.se_pe_le_btn4);
        se_pe_le_btn4.setOnClickListener(mOnClickListener);

        // Cleared first so toggleButton only touches this dialog's buttons and not ones from an
        // earlier dialog.
        buttons.clear();
        buttons.add(se_pe_le_btn1);
        buttons.add(se_pe_le_btn2);
        buttons.add(se_pe_le_btn3);
        buttons.add(se_pe_le_btn4);

        Button se_pe_le_finish = (Button) view.findViewById(R.id.se_pe_le_finish);
        se_pe_le_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is blocked with a toast until a grade has been picked; the "isFirst"
                // flag is written only on a successful close.
                if (oilSelected == 0) {
                    Toast.makeText(context, "您还没有选择油号", Toast.LENGTH_SHORT).show();
                } else {
                    mAlertDialog.dismiss();
                    // 第一次标识保存到本地
                    SharedPreferencesUtil.saveData("isFirst", false);
                }
            }
        });

        Window dialogWindow = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner. On a
        // 1080×1920 screen: x = 54, y = 384, width = 972, height = 1152, leaving 5% margins left
        // and right and 20% above and below.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        int width = DeviceUtil.getScreenWidth();
        int height = DeviceUtil.getScreenHeight();
        lp.x = (int) (width * 0.05);
        lp.y = (int) (height * 0.2);
        lp.width = (int) (width * 0.9);
        lp.height = (int) (height * 0.6);
        dialogWindow.setAttributes(lp);
        mAlertDialog.show();
    }

    /**
     * Disables every button whose ID matches and enables the rest; an ID not in the list enables
     * all four.
     */
    public static void toggleButton(int id) {
        for (Button button : buttons) {
            if (button.getId() == id) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        }
    }

    /**
     * Centered dialog sized by dimension resources; no view inside it gets a listener here, unlike
     * the grade picker.
     */
    public static void showWarnDialog(final Context context) {
        final Dialog mAlertDialog = new Dialog(context, R.style.Transparent_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.la_dialog_warning, null);
        mAlertDialog.setContentView(view);

        Window dialogWindow = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.warn_dialog_width);
        lp.height = context.getResources().getDimensionPixelOffset(R.dimen.warn_dialog_height);
        dialogWindow.setAttributes(lp);
        mAlertDialog.show();
    }

    /**
     * Expects a JSON object with a string "message"; if parsing fails or the key is absent,
     * getString throws JSONException, the trace is printed and no toast appears. The toast uses
     * the application instance, not a caller context.
     */
    public static void parseResponse(ToastComon toastCommom, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            toastCommom.ToastShow(BaseApplication.getInstance(), Toast.LENGTH_SHORT, jsonObject.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads province.json into a buffer sized by available() in one read and decodes it as UTF-8.
     * Any exception is printed and the method returns the empty string.
     */
    public static String getFromAssets(Context context) {
        String result = "";
        try (InputStream in = context.getResources().getAssets().open("province.json")) {
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void showProvinceDialog(Context context, final ChangeCarListener listener) {
        String json = getFromAssets(context);
        final ArrayList<Province> list = Province.parse(json);
        ArrayList<String> nameList = new ArrayList<String>();
        // Rows are built in list order, so a row's position indexes the matching Province in the
        // click handler. Each row is the name followed by the R.string.simple format filled with
        // the short form.
        for (Province province : list) {
            nameList.add(province.name + context.getString(R.string.simple, province.simple));
        }
        final Dialog mAlertDialog = new Dialog(context, R.style.Transparent_Dialog);

        ListView view = new ListView(context);
        // A transparent cache color hint and zero fading edge keep the list from drawing a colored
        // background or edge while scrolling over the transparent dialog.
        view.setCacheColorHint(Color.parseColor("#00000000"));
        view.setFadingEdgeLength(0);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Passes the province's short form, not the displayed text; a null listener
                    // only skips the callback, and the dialog still closes.
                    listener.change(list.get(position).simple);
                }
                mAlertDialog.dismiss();
            }
        });
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                context, R.layout.la_list_provice_item, nameList);
        view.setAdapter(arrayAdapter);
        mAlertDialog.setContentView(view);

        Window dialogWindow = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.warn_dialog_width);
        lp.height = context.getResources().getDimensionPixelOffset(R.dimen.province_dialog_height);
        dialogWindow.setAttributes(lp);
        // Touching outside the window cancels the dialog without calling the listener.
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }

    /**
     * Offers the 26 letters A to Z with the same layout and size as the province picker; the
     * chosen letter goes to the listener as is.
     */
    public static void showCityDialog(Context context, final ChangeCarListener listener) {
        final String[] cityList = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        final Dialog mAlertDialog = new Dialog(context, R.style.Transparent_Dialog);

        ListView view = new ListView(context);
        view.setCacheColorHint(Color.parseColor("#00000000"));
        view.setFadingEdgeLength(0);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.change(cityList[position]);
                }
                mAlertDialog.dismiss();
            }
        });
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                context, R.layout.la_list_provice_item, cityList);
        view.setAdapter(arrayAdapter);
        mAlertDialog.setContentView(view);

        Window dialogWindow = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.warn_dialog_width);
        lp.height = context.getResources().getDimensionPixelOffset(R.dimen.province_dialog_height);
        dialogWindow.setAttributes(lp);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }

    /**
     * Receives the picked value: a province short form from showProvinceDialog or a single letter
     * from showCityDialog.
     */
    public interface ChangeCarListener {
        void change(String carNumString);
    }

}
