/*
 * Shows a one-time screen asking the user to allow automatic start, with a screenshot scaled to
 * the display as a guide. The settings button tries to open a manufacturer-specific auto-start
 * settings screen. The close icon just dismisses it. Both buttons store "first_request_auto_start"
 * = 1. onResume checks that flag, so once either button has been pressed, the screen finishes as
 * soon as it becomes visible again, for example when the user returns from the opened settings.
 */
package com.veldetra.sleepyalarm.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AutoStartConfigurationActivity extends AppCompatActivity implements View.OnClickListener 
{

    /**
     * All three fields are assigned in onCreate and reused by the click and resume handlers.
     */
    ImageView mImageViewPhoneAutoStart;
    SharedPreferences.Editor editorPreferences;
    SharedPreferences preferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(AutoStartConfigurationActivity.this);
        //set Theme
        if (preferences.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light)))
        {
            setTheme(R.style.AppMaterialThemeLight);
        }
        else
        {
            setTheme(R.style.AppMaterialThemeDark);
        }
        setContentView(R.layout.activity_auto_start_configuration);
        editorPreferences = preferences.edit();
        mImageViewPhoneAutoStart = findViewById(R.id.iv_cellphone_configuration_auto_start);
        setImageScreenshotAutoStart();
        //set fab's
        findViewById(R.id.fab_extended_go_to_settings).setOnClickListener(this);
        findViewById(R.id.iv_close_auto_start).setOnClickListener(this);
    }

    /** This method loads the auto start screenshot scaled to the screen size */
    private void setImageScreenshotAutoStart()
    {
        //get dimensions of screen
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The full display size in pixels becomes the resize target below, so the screenshot is
        // scaled to exactly width by height regardless of its own proportions.
        int width = display.getWidth();
        int height = display.getHeight();
        // Picasso loads asynchronously and shows the download icon until the image is ready; on
        // failure it falls back to the same screenshot drawable.
        Picasso.get()
                .load(R.drawable.img_screenshot_autostart_mui_modified)
                .placeholder(R.drawable.ic_file_download_primary_24dp)
                .error(R.drawable.img_screenshot_autostart_mui_modified)
                .resize( width, height )
                .into(mImageViewPhoneAutoStart);
    }

    /** This method opens the manufacturer's auto start settings, if the device has them **/
    private void addAutoStartup()
    {
        try
        {
            Intent intent = new Intent();

            // The manufacturer name is compared case-insensitively against five values. Each is
            // mapped to that vendor's settings activity by explicit package and class name; any
            // other name leaves the intent without a component.
            String manufacturer = android.os.Build.MANUFACTURER;

            if ("xiaomi".equalsIgnoreCase(manufacturer))
            {
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            }
            else if ("oppo".equalsIgnoreCase(manufacturer))
            {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            }
            else if ("vivo".equalsIgnoreCase(manufacturer))
            {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            }
            else if ("Letv".equalsIgnoreCase(manufacturer))
            {
                intent.setComponent(new ComponentName("com.letv.Android.letvsafe",
                        "com.letv.Android.letvsafe.AutobootManageActivity"));
            }
            else if ("Honor".equalsIgnoreCase(manufacturer))
            {
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // The intent is started and the hint toast shown only when at least one activity
            // resolves for it; otherwise the method returns with no visible effect.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0)
            {
                startActivity(intent);
                Toast.makeText( AutoStartConfigurationActivity.this,getResources().getString(R.string.find_sleepy_alarm_auto_start), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            // Any exception from resolving or starting the activity is only logged under the tag
            // "exc", and the user sees no message.
            Log.e("exc" , String.valueOf(e));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case ( R.id.fab_extended_go_to_settings ):
                addAutoStartup();
                // The flag is stored even when no settings screen was opened, so the next onResume
                // finishes this activity.
                editorPreferences.putInt("first_request_auto_start", 1);
                editorPreferences.apply();
                break;

            case ( R.id.iv_close_auto_start ):
                editorPreferences.putInt("first_request_auto_start", 1);
                editorPreferences.apply();
                finish();
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The settings button sets the flag right after launching the external screen, so
        // returning from it lands here and closes this activity.
        if (preferences.getInt("first_request_auto_start", 0) == 1)
        {
            finish();
        }
    }
}
