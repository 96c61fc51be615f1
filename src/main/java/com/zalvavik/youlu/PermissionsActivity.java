/*
 * Runs a permission request as its own screen and reports the outcome through its result code:
 * PERMISSIONS_GRANTED once every requested permission is held, PERMISSIONS_DENIED otherwise.
 * Callers must start it through the static startActivityForResult, which stores the permission
 * names in the intent. Each checking onResume compares them with the granted set through
 * PermissionsChecker. When any is missing, it explains and asks again, and after a refused system
 * request it points the user to the app's settings page. The isRequireCheck flag ties these steps
 * together so that the resume caused by closing the system dialog does not stack a second prompt.
 */
package com.zalvavik.youlu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.GameUtil;

public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    /**
     * The only request code accepted in onRequestPermissionsResult; it is separate from the
     * caller's requestCode, which only labels the result sent back.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.permission.extra_permission";
    private static final String PACKAGE_URL_SCHEME = "package:";
    private PermissionsChecker mChecker;

    /**
     * False only between a refused request and the next onResume, which then skips its check once
     * and sets it back to true.
     */
    private boolean isRequireCheck;

    /**
     * The caller's requestCode comes back with the result in its onActivityResult; the permission
     * varargs are stored as a string array under EXTRA_PERMISSIONS.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        Log.e(U8SDK.TAG, "PermissionsActivity->startActivityForResult");
        intent.putExtra(EXTRA_PERMISSIONS, permission);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.e(U8SDK.TAG, "PermissionsActivity->onCreate");

        // Without the extra there is no permission list to check, so a start that bypassed the
        // static helper fails at once.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

        // An empty layout gives the otherwise blank screen a content view; all interaction happens
        // in dialogs.
        LinearLayout mLayout = new LinearLayout(this);
        setContentView(mLayout);
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
        // Closed without an answer (e.g. by back), the screen reports a denial, not the canceled
        // code 0, which equals PERMISSIONS_GRANTED.
        setResult(PERMISSIONS_DENIED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(U8SDK.TAG, "PermissionsActivity->onResume");
        // On first display and after returning from settings the flag is true, so the permissions
        // are checked again; a denial fixed in settings then ends the screen as granted.
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            for (int i = 0; i < permissions.length; i++) {
                Log.e(U8SDK.TAG, "PermissionsActivity->permissions " + permissions[i]);
            }
            if (mChecker.lacksPermissions(permissions)) {
                Log.e(U8SDK.TAG, "PermissionsActivity->showMissingPermissionDialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "Prompt")));
                builder.setMessage(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "PermissionTitle")));
                builder.setNegativeButton(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "exit")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                });
                builder.setPositiveButton(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "setup")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer to the system prompt arrives in onRequestPermissionsResult,
                        // not here.
                        requestPermissions(permissions);
                    }
                });
                // Non-cancelable, so the dialog can only end through one of its two buttons.
                builder.setCancelable(false);
                builder.show();
            } else {
                Log.e(U8SDK.TAG, "PermissionsActivity->全部权限都已获取");
                allPermissionsGranted();
            }
        } else {
            Log.e(U8SDK.TAG, "PermissionsActivity->true");
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        Log.e(U8SDK.TAG, "PermissionsActivity->getPermissions");
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            System.out.println("权限：");
            System.out.println(permissions[i] + "  " + grantResults[i]);
        }
        // A foreign request code is handled like a refusal and shows the settings dialog.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            // Cleared so that the onResume following the close of the system dialog does not show
            // the first dialog over the settings dialog.
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * PERMISSION_DENIED fails the check, and so does an empty array: an interrupted request.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            // Only PERMISSION_DENIED fails; any other result value counts as granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "Prompt")));
        builder.setMessage(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "PermissionTitle")));
        builder.setNegativeButton(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "exit")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(PERMISSIONS_DENIED);
                finish();
            }
        });
        builder.setPositiveButton(U8SDK.getInstance().getContext().getString(GameUtil.getStringId(U8SDK.getInstance().getContext(), "setup")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While settings is open the dialog stays closed; on return onResume checks again
                // and either finishes as granted or shows the first dialog.
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme followed by this app's package name selects this app's own details
        // page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }
}
