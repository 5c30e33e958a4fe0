/*
 * Wraps a Dexter request for several permissions and runs a callback once all of them are granted.
 * buildMultiPermission builds the request and checks it at once. Its listener records the outcome
 * in the isPermissionGrant flag through isPermissionGranted and goes on past any rationale prompt
 * without showing one. The string helpers just return their argument or a formatted message.
 */
package com.veldetra.sleepyalarm.Fragments.Dialogs;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.Collection;
import java.util.List;

public class PermissionsDexter  {

    Activity myActivityContext;
    /**
     * Defaults to false until the listener sets it, so it reads false before the user has
     * answered.
     */
    boolean isPermissionGrant;
    /**
     * Null until buildMultiPermission runs; afterwards getmDexterBuilder returns the last built
     * request.
     */
    DexterBuilder mDexterBuilder;

    public PermissionsDexter(Activity myActivityContext) {
        this.myActivityContext = myActivityContext;
        this.mDexterBuilder = null;
    }

    public void buildMultiPermission(Collection<String> should_permissions, Runnable onGranted) {
        this.mDexterBuilder = Dexter.withActivity(this.myActivityContext)
                .withPermissions(should_permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // The flag becomes true only when every requested permission is granted,
                        // and then onGranted runs. It becomes false when any permission is
                        // permanently denied. An ordinary denial leaves it as it was.
                        if (report.areAllPermissionsGranted()) {
                            areAllPermissionsGranted("Granted");
                            isPermissionGranted(true);
                            onGranted.run();
                        }

                        if(report.isAnyPermissionPermanentlyDenied()) {
                            isAnyPermissionPermanentlyDenied(report.getDeniedPermissionResponses());
                            isPermissionGranted(false);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes on to the system permission dialog without showing any explanation
                        // to the user first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Errors from Dexter are only turned into a string; onGranted does not
                        // run.
                        errorRequestPermission(error.toString());
                    }
                })
                .onSameThread();

        // The check starts as soon as the builder is made. It ends at once when everything is
        // already granted, otherwise only after the user answers, so callers act in onGranted.
        this.mDexterBuilder.check();
    }

    public String areAllPermissionsGranted(String granted) {
        return granted;
    }

    public String isAnyPermissionPermanentlyDenied(List<PermissionDeniedResponse> deniedResponses) {
        // Builds text such as "Here Permission Denied: [..]" from the list's toString.
        return "Here Permission Denied: " + deniedResponses.toString();
    }
    /**
     * Stores the flag and returns the same value, so callers can chain it.
     */
    public boolean isPermissionGranted(boolean flag) {
        this.setPermissionGrant(flag);
        return flag;
    }

    public boolean isPermissionGrant() {
        return isPermissionGrant;
    }

    public void setPermissionGrant(boolean permissionGrant) {
        isPermissionGrant = permissionGrant;
    }

    public String errorRequestPermission(String message) {
        return message;
    }

    public DexterBuilder getmDexterBuilder() {
        return mDexterBuilder;
    }


}
