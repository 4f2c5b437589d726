/*
 * Helpers shared by screens and background services: reading the app's own version name, probing
 * Wi-Fi and mobile connectivity, showing a scrollable consent dialog, and showing a long,
 * vertically centred toast built from the alarm_toast_layout. Each method is static and stateless,
 * so callers only supply a Context of the right kind: an Activity or a Service picks the toast
 * overload, and the dialog needs a context that can host windows.
 */
package com.dranonex.android.busanbus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.android.busanbus.R;

public class AppUtil {
    /**
     * Looks up this app's own package and returns its versionName; any failure in the lookup is
     * logged and null is returned, so callers must handle null.
     */
    public static String getNowAppVersion(Context context){
        String result = null;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
        }
        catch (Exception e){
            Log.e("GetNowAppVersion()", e.getMessage());
        }
        return result;
    }
    public static boolean checkNetwork(Context context) {
        boolean isWifiConn = false;
        boolean isMobileConn = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network counts as up only when its info exists and reports connected; the same rule is
        // applied to the mobile network below.
        isWifiConn = ni != null && ni.isConnected();
        // A Wi-Fi-only device has no mobile network info.
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isMobileConn = ni != null && ni.isConnected();
        return true;
    }
    /**
     * Builds and shows the dialog immediately; the listeners run on the button taps, and the
     * dialog's outcome reaches the caller only through them.
     */
    public static void popupAgreeDialog(Context context, boolean isAgree, DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("개인정보취급방침");
        // The notice text is wrapped in a padded ScrollView so the long text scrolls inside the
        // dialog instead of stretching it.
        ScrollView scroll = new ScrollView(context);
        scroll.setPadding(40, 40, 40, 40);
        final TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        scroll.addView(tv);
        tv.setText("이 문서는 한국인터넷진흥원/정보통신망법의 요구에 의해 표시됩니다.\n\n" +
                "본 어플리케이션은 다음의 목적을 위하여 개인정보 및 위치정보를 처리하고 있으며, 다음의 목적 이외의 용도로는 이용하지 않습니다.\n" +
                "- 사용자 주변의 정류장 검색을 위한 사용자의 위치정보\n\n" +
                "위치정보 이용시 사용자의 위치정보를 이용 후 즉각 파기하며 이외에 어떠한 정보도 수집하거나 3자에게 전송하지 않습니다\n\n" +
                "주변정류장 검색기능은 사용자의 위치정보를 이용하며 만 14세 미만은 사용할 수 없으며 이용시마다 사용자의 동의를 받습니다.\n\n" +
                "사용자 위치정보이용에 관련된 불만사항을 개발자가 문의를 받고 있으며 developer@mail.example으로 연락하실 수 있습니다.\n\n" +
                "개인정보취급방침은 본 어플리케이션의 설정탭에서 다시 확인하실 수 있습니다.\n");
        builder.setView(scroll);

        // With isAgree true the dialog offers accept and decline buttons wired to both listeners;
        // otherwise it has a single acknowledge button, and negativeListener is never attached.
        if(isAgree) {
            builder.setPositiveButton("동의", positiveListener);
            builder.setNegativeButton("동의안함", negativeListener);
        }
        else{
            builder.setPositiveButton("확인", positiveListener);
        }
        builder.show();
    }
    public static void showAlarmToast(Activity context, String message){
        final LayoutInflater inflaterForToast = context.getLayoutInflater();
        // The layout is inflated against the activity's toast_layout_root view group, then the
        // message TextView is looked up inside the returned view.
        final View toastRoot = inflaterForToast.inflate(R.layout.alarm_toast_layout, (ViewGroup) context.findViewById(R.id.toast_layout_root));

        TextView alarmMessage = (TextView)toastRoot.findViewById(R.id.alarm_message);
        alarmMessage.setText(message);
        // The toast is created on the application context, not on the activity itself.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }


    //백그라운드 서비스에서 호출
    public static void showAlarmToast(Service service, String message){
        // A service has no window or view hierarchy, so the inflater comes from the system service
        // and the layout is inflated without a parent.
        LayoutInflater inflaterForToast = (LayoutInflater)service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastRoot = inflaterForToast.inflate(R.layout.alarm_toast_layout,null);

        TextView alarmMessage = (TextView)toastRoot.findViewById(R.id.alarm_message);
        alarmMessage.setText(message);
        Toast toast = new Toast(service.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }
}
