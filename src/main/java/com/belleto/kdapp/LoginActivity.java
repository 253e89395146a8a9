/*
 * A login screen that first asks for runtime permissions on API 23 and later, then checks that
 * both fields are filled before posting the credentials to the server's login action. On success
 * the callback stores the token and store name in shared preferences and seeds a default attr list
 * the first time. It then replaces the locally saved express companies with those in the response
 * and opens MainActivity. On status 0 it shows the server's message. The register button opens
 * RegActivity.
 */
package com.belleto.kdapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.belleto.Bean.Express;
import com.belleto.Bean.Login;
import com.belleto.Utils.ClearEditText;
import com.belleto.Utils.HttpUtils;
import com.belleto.Utils.SPUtils;
import com.belleto.Utils.T;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity {
    ClearEditText username, password;
    Button login, reg;

    private String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
    };

    private List<String> permissionsList = new ArrayList<>();

    /**
     * Collects each listed permission that is not yet granted and asks for all of them in one
     * request with code 1, which onRequestPermissionsResult matches.
     */
    private void checkRequiredPermission(final Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, permissionsList.toArray(
                new String[permissionsList.size()]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runtime permission requests exist only from API 23; older versions grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= 23) {
            checkRequiredPermission(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        username = (ClearEditText) findViewById(R.id.username);
        password = (ClearEditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new UserLogin());
        reg = (Button) findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onBackPressed() {
       // Back on this screen closes the activity and then ends the whole process with
       // System.exit(0), rather than returning to an earlier screen.
       this.finish();
       System.exit(0);
    }

    private class UserLogin implements View.OnClickListener {
        public void onClick(View v) {
                String usernamestrvalue = username.getText().toString().trim();
                String passwordvalue = password.getText().toString().trim();

                // The checks run in order: both fields empty, then username, then password, so
                // each case gets its own message. For example, an empty username with a filled
                // password shows only the username message.
                if(usernamestrvalue.length()<=0 && passwordvalue.length()<=0){
                    T.showShort(getApplicationContext(),"用户名或密码为空");
                }else{
                    if(usernamestrvalue.length()<=0){
                        T.showShort(getApplicationContext(), "用户名不能为空");
                    }else{
                        if(passwordvalue.length()<=0){
                            T.showShort(getApplicationContext(), "密码不能为空");
                        }else{
                            if(usernamestrvalue!=null && passwordvalue!=null){
                                String url = "https://api.parcel-desk.example/?action=login";
                                try {
                                    HttpUtils.doPostAsyn(
                                            url,
                                            "username="+URLEncoder.encode(usernamestrvalue, "UTF-8")+"&password="+URLEncoder.encode(passwordvalue, "UTF-8"),
                                            new loginresult());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        }
    }
    /**
     * Status 0 means the login was refused, and the server's info text is shown. Any other status
     * is treated as success.
     */
    private class loginresult implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            Gson gson = new Gson();
            Login login = gson.fromJson(result, Login.class);
            if(login.getStatus()==0){
                T.showShort(getApplicationContext(), login.getInfo());
            }else{
                // 要跳转到的大厅
                SPUtils.put(getApplicationContext(),"token",login.getToken());
                SPUtils.put(getApplicationContext(),"storename",login.getStorename());
                // attr is written only when nothing is stored yet, so a list saved earlier is kept
                // across logins.
                Object params_attr = SPUtils.get(getApplicationContext(), "attr", "");
                if(params_attr.equals("")){
                    SPUtils.put(getApplicationContext(),"attr","袋子,小盒子,纸箱,长条,手机配件,麻袋,大件");
                }
                List<Login.ExpressBean> eblist = login.getExpress();
                if(eblist!=null){
                    // Old express rows are deleted before the new ones are saved, so the table
                    // holds only this login's companies. When the response has no express list,
                    // the stored rows stay.
                    DataSupport.deleteAll(Express.class);
                    Express exp = new Express();
                    for (Login.ExpressBean m : eblist) {
                        exp.setEid(m.getId());
                        exp.setExpress(m.getExpress());
                        exp.save();
                        // One Express object is reused for every row. clearSavedState makes
                        // LitePal treat it as unsaved again, so the next save inserts a new row
                        // instead of updating the one just written.
                        exp.clearSavedState();
                    }
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back in MainActivity
                // does not return here.
                finish();
            }
        }
    }

}
